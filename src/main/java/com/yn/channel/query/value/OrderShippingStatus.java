/*
 * Three delivery stages of an order, declared in order from unshipped through shipped to received.
 */
package com.yn.channel.query.value;

/**
 * 订单物流状态
 */
public enum OrderShippingStatus {
    UNSHIPPED,
    SHIPPED,
    RECEIVED
}
