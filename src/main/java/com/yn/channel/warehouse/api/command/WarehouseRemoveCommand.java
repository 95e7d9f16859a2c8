/*
 * Command to delete a warehouse, routed to it by its non-blank id.
 */
package com.yn.channel.warehouse.api.command;

import lombok.Data;

import org.axonframework.commandhandling.TargetAggregateIdentifier;
import org.hibernate.validator.constraints.NotBlank;

/**
 * 删除仓库
 */
@Data
public class WarehouseRemoveCommand {

    @NotBlank
    @TargetAggregateIdentifier
    private String id;
}
