/*
 * Request to delete one shipment, routed by its id to the Shipping aggregate.
 */
package com.yn.channel.shipping.api.command;

import lombok.Data;

import org.axonframework.commandhandling.TargetAggregateIdentifier;
import org.hibernate.validator.constraints.NotBlank;

/**
 * 删除发货
 */
@Data
public class ShippingRemoveCommand {

    @NotBlank
    @TargetAggregateIdentifier
    private String id;
}
