/*
 * Plain mutable record of one saved login, which AccountStore reads and writes.
 */
package com.weldeno.moduel.login;

/**
 * 本地保存的账号
 */
public class Account {
    public String username;
    public String password;
    public String autoToken;
}
