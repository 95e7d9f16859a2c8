/*
 * Event carrying a role's complete name and permission set after any rename, grant or revoke, and
 * so replacing the earlier state.
 */
package com.yn.channel.role.api.event;

import com.yn.channel.role.api.value.Permission;

import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 角色已更新, 带全部权限
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class RoleUpdatedEvent {

    private String id;

    private String name;

    private Set<Permission> permissions;
}
