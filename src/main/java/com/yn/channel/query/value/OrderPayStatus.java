/*
 * Two-value payment state of an order: unpaid or paid.
 */
package com.yn.channel.query.value;

/**
 * 订单支付状态
 */
public enum OrderPayStatus {
    UNPAID,
    PAID
}
