/*
 * Order kinds, copied unchanged from the create command onto the order.
 */
package com.yn.channel.order.api.value;

/**
 * 订单类型
 */
public enum OrderType {
    ONLINE,
    OFFLINE
}
