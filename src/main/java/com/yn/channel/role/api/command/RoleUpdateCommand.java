/*
 * Request to rename a role; Role publishes the new name together with its current permissions,
 * unchanged.
 */
package com.yn.channel.role.api.command;

import lombok.Data;

import org.axonframework.commandhandling.TargetAggregateIdentifier;
import org.hibernate.validator.constraints.NotBlank;

/**
 * 更新角色名称, 权限另有命令
 */
@Data
public class RoleUpdateCommand {

    @NotBlank
    @TargetAggregateIdentifier
    private String id;

    @NotBlank
    private String name;
}
