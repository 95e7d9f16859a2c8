/*
 * Command to change a warehouse's name and description, routed by its non-blank id.
 */
package com.yn.channel.warehouse.api.command;

import lombok.Data;

import org.axonframework.commandhandling.TargetAggregateIdentifier;
import org.hibernate.validator.constraints.NotBlank;

/**
 * 更新仓库
 */
@Data
public class WarehouseUpdateCommand {

    @NotBlank
    @TargetAggregateIdentifier
    private String id;

    private String name;

    private String description;
}
