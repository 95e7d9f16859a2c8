/*
 * Routed by id to a Cart, which applies CartRemovedEvent and marks itself deleted.
 */
package com.yn.channel.cart.api.command;

import lombok.Data;

import org.axonframework.commandhandling.TargetAggregateIdentifier;
import org.hibernate.validator.constraints.NotBlank;

/**
 * 删除购物车
 */
@Data
public class CartRemoveCommand {

    @NotBlank
    @TargetAggregateIdentifier
    private String id;
}
