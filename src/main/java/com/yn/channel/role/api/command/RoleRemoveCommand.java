/*
 * Request to delete one role, routed by its id to the Role aggregate.
 */
package com.yn.channel.role.api.command;

import lombok.Data;

import org.axonframework.commandhandling.TargetAggregateIdentifier;
import org.hibernate.validator.constraints.NotBlank;

/**
 * 删除角色
 */
@Data
public class RoleRemoveCommand {

    @NotBlank
    @TargetAggregateIdentifier
    private String id;
}
