/*
 * Payment states: creation sets WAIT, and the first change to SUCC makes the aggregate emit a paid
 * event.
 */
package com.yn.channel.payment.api.value;

/**
 * 支付状态
 */
public enum PaymentStatus {
    WAIT,
    SUCC,
    FAIL
}
