/*
 * Request to add permissions to a role; Role merges them into its current set, so permissions it
 * already holds are not duplicated.
 */
package com.yn.channel.role.api.command;

import com.yn.channel.role.api.value.Permission;

import java.util.Set;

import lombok.Data;

import org.axonframework.commandhandling.TargetAggregateIdentifier;
import org.hibernate.validator.constraints.NotBlank;
import org.hibernate.validator.constraints.NotEmpty;

/**
 * 给角色加权限
 */
@Data
public class RoleSavePermissionCommand {

    @NotBlank
    @TargetAggregateIdentifier
    private String id;

    /**
     * Must hold at least one permission.
     */
    @NotEmpty
    private Set<Permission> permissions;
}
