/*
 * Event-sourced Axon aggregate holding a role's name and permission set. Every change, whether a
 * rename, grant or revoke, is published as one RoleUpdatedEvent carrying the complete name and
 * set, and on(RoleUpdatedEvent) replaces both fields wholesale. Command handlers compute the next
 * state from the fields the sourcing handlers last set, so they rely on permissions never being
 * null.
 */
package com.yn.channel.role.domain;

import static org.axonframework.commandhandling.model.AggregateLifecycle.apply;
import static org.axonframework.commandhandling.model.AggregateLifecycle.markDeleted;

import com.yn.channel.infrastructure.util.BeanUtils;
import com.yn.channel.role.api.command.RoleCreateCommand;
import com.yn.channel.role.api.command.RoleRemoveCommand;
import com.yn.channel.role.api.command.RoleRemovePermissionCommand;
import com.yn.channel.role.api.command.RoleSavePermissionCommand;
import com.yn.channel.role.api.command.RoleUpdateCommand;
import com.yn.channel.role.api.event.RoleCreatedEvent;
import com.yn.channel.role.api.event.RoleRemovedEvent;
import com.yn.channel.role.api.event.RoleUpdatedEvent;
import com.yn.channel.role.api.value.Permission;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.axonframework.commandhandling.CommandHandler;
import org.axonframework.commandhandling.model.AggregateIdentifier;
import org.axonframework.eventsourcing.EventSourcingHandler;
import org.axonframework.spring.stereotype.Aggregate;

/**
 * 角色聚合. 更新事件带角色名称和全部权限
 */
@Aggregate
public class Role {

    @AggregateIdentifier
    private String id;

    private String name;

    /**
     * The same set object held by the last applied event; handlers copy it before changing it.
     */
    private Set<Permission> permissions;

    protected Role() {
    }

    @CommandHandler
    public Role(RoleCreateCommand command) {
        RoleCreatedEvent event = new RoleCreatedEvent();
        BeanUtils.copyProperties(command, event);
        if (StringUtils.isBlank(event.getId())) {
            event.setId(UUID.randomUUID().toString());
        }
        // Guarantees a non-null set, which the grant and revoke handlers copy with new
        // HashSet<>(permissions) and would otherwise fail on.
        if (event.getPermissions() == null) {
            event.setPermissions(new HashSet<>());
        }
        apply(event);
    }

    @CommandHandler
    public void handle(RoleUpdateCommand command) {
        // Passes the current permissions on, so the full-state event does not wipe them.
        apply(new RoleUpdatedEvent(id, command.getName(), permissions));
    }

    @CommandHandler
    public void handle(RoleSavePermissionCommand command) {
        // Copied so the set owned by the previous event is not changed in place. Example: the role
        // holds {A} and the command brings {A, B}, giving {A, B}, with A kept once because
        // Permission equality covers all its fields.
        Set<Permission> next = new HashSet<>(permissions);
        next.addAll(command.getPermissions());
        apply(new RoleUpdatedEvent(id, name, next));
    }

    @CommandHandler
    public void handle(RoleRemovePermissionCommand command) {
        Set<Permission> next = new HashSet<>(permissions);
        // Example: the role holds {A, B} and the command brings {B, C}, giving {A}; C was not
        // held, so it is ignored.
        next.removeAll(command.getPermissions());
        apply(new RoleUpdatedEvent(id, name, next));
    }

    @CommandHandler
    public void handle(RoleRemoveCommand command) {
        apply(new RoleRemovedEvent(id));
    }

    @EventSourcingHandler
    public void on(RoleCreatedEvent event) {
        this.id = event.getId();
        this.name = event.getName();
        this.permissions = event.getPermissions();
    }

    @EventSourcingHandler
    public void on(RoleUpdatedEvent event) {
        this.name = event.getName();
        this.permissions = event.getPermissions();
    }

    @EventSourcingHandler
    public void on(RoleRemovedEvent event) {
        markDeleted();
    }
}
