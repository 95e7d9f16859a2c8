/*
 * Request to delete one shop, routed by its id to the Shop aggregate.
 */
package com.yn.channel.shop.api.command;

import lombok.Data;

import org.axonframework.commandhandling.TargetAggregateIdentifier;
import org.hibernate.validator.constraints.NotBlank;

/**
 * 删除商铺
 */
@Data
public class ShopRemoveCommand {

    @NotBlank
    @TargetAggregateIdentifier
    private String id;
}
