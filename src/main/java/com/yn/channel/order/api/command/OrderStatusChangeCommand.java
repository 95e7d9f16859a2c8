/*
 * Sets an order's status, routed by id; CANCELLED also makes OrderStockHandler cancel the stock
 * reservation when the order has a warehouse.
 */
package com.yn.channel.order.api.command;

import com.yn.channel.order.api.value.OrderStatus;

import javax.validation.constraints.NotNull;

import lombok.Data;

import org.axonframework.commandhandling.TargetAggregateIdentifier;
import org.hibernate.validator.constraints.NotBlank;

/**
 * 更改订单状态
 */
@Data
public class OrderStatusChangeCommand {

    @NotBlank
    @TargetAggregateIdentifier
    private String id;

    @NotNull
    private OrderStatus status;
}
