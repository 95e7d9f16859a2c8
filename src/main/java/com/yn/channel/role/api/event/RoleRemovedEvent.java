/*
 * Event marking a role deleted; sourcing it marks the Role aggregate deleted.
 */
package com.yn.channel.role.api.event;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 角色已删除
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class RoleRemovedEvent {

    private String id;
}
