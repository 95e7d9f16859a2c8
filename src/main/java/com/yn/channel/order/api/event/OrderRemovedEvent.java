/*
 * Records removal of an order; the aggregate marks itself deleted on it.
 */
package com.yn.channel.order.api.event;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 订单已删除
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class OrderRemovedEvent {

    private String id;
}
