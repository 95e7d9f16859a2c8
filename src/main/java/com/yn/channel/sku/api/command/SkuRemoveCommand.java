/*
 * Request to delete one SKU, routed by its id to the Sku aggregate.
 */
package com.yn.channel.sku.api.command;

import lombok.Data;

import org.axonframework.commandhandling.TargetAggregateIdentifier;
import org.hibernate.validator.constraints.NotBlank;

/**
 * 删除SKU
 */
@Data
public class SkuRemoveCommand {

    @NotBlank
    @TargetAggregateIdentifier
    private String id;
}
