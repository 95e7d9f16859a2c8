/*
 * Routed by orderId to an Order aggregate, whose handler replies with the stored total and applies
 * no event.
 */
package com.yn.channel.order.api.command;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.axonframework.commandhandling.TargetAggregateIdentifier;

/**
 * 计算订单总额, 回复 BigDecimal
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class OrderAmountCalculateCommand {

    @TargetAggregateIdentifier
    private String orderId;
}
