/*
 * Plain holder filled by the caller; PayHelper copies every field into the order request.
 */
package com.weldeno.moduel.pay;

/**
 * 支付信息（网页传来）
 */
public class PayInfo {
    public int type;
    public int money;
    public String moneyDesc;
    public String msgId;
    public String rwi;
}
