/*
 * Requests removal of an order, routed to its aggregate by the non-blank id.
 */
package com.yn.channel.order.api.command;

import lombok.Data;

import org.axonframework.commandhandling.TargetAggregateIdentifier;
import org.hibernate.validator.constraints.NotBlank;

/**
 * 删除订单
 */
@Data
public class OrderRemoveCommand {

    @NotBlank
    @TargetAggregateIdentifier
    private String id;
}
