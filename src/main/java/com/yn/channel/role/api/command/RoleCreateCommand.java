/*
 * Request to create a role with a name and an optional starting set of permissions.
 */
package com.yn.channel.role.api.command;

import com.yn.channel.role.api.value.Permission;

import java.util.Set;

import lombok.Data;

import org.hibernate.validator.constraints.NotBlank;

/**
 * 创建角色
 */
@Data
public class RoleCreateCommand {

    /**
     * When it is blank, Role generates a UUID.
     */
    private String id;

    @NotBlank
    private String name;

    private Set<Permission> permissions;
}
