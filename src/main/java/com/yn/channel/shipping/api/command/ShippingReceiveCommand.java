/*
 * Request to confirm that a shipment was received; Shipping answers with an event carrying the
 * order id.
 */
package com.yn.channel.shipping.api.command;

import lombok.Data;

import org.axonframework.commandhandling.TargetAggregateIdentifier;
import org.hibernate.validator.constraints.NotBlank;

/**
 * 确认收货
 */
@Data
public class ShippingReceiveCommand {

    @NotBlank
    @TargetAggregateIdentifier
    private String id;
}
