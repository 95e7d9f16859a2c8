/*
 * Order states; new orders start NORMAL, and CANCELLED triggers reservation cancellation.
 */
package com.yn.channel.order.api.value;

/**
 * 订单状态
 */
public enum OrderStatus {
    NORMAL,
    CANCELLED,
    FINISHED
}
