/*
 * Event recording a new role with its id, name and a permission set that is never null.
 */
package com.yn.channel.role.api.event;

import com.yn.channel.role.api.value.Permission;

import java.util.Set;

import lombok.Data;

/**
 * 角色已创建
 */
@Data
public class RoleCreatedEvent {

    private String id;

    private String name;

    private Set<Permission> permissions;
}
