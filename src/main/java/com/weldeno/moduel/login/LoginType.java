/*
 * Dialog kinds passed to BaseLoginDialog's constructor; PhoneLoginDialog passes PHONE.
 */
package com.weldeno.moduel.login;

/**
 * 登录框类型
 */
public enum LoginType {
    REGISTER,
    ACCOUNT,
    PHONE
}
