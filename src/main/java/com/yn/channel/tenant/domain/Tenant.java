/*
 * Event-sourced tenant aggregate. Each command handler turns its command into an event and applies
 * it, and the event sourcing handlers rebuild state from those events. The id is the only state
 * kept. It is set from the created event and reused when the removed event is built.
 */
package com.yn.channel.tenant.domain;

import static org.axonframework.commandhandling.model.AggregateLifecycle.apply;
import static org.axonframework.commandhandling.model.AggregateLifecycle.markDeleted;

import com.yn.channel.infrastructure.util.BeanUtils;
import com.yn.channel.tenant.api.command.TenantCreateCommand;
import com.yn.channel.tenant.api.command.TenantRemoveCommand;
import com.yn.channel.tenant.api.command.TenantUpdateCommand;
import com.yn.channel.tenant.api.event.TenantCreatedEvent;
import com.yn.channel.tenant.api.event.TenantRemovedEvent;
import com.yn.channel.tenant.api.event.TenantUpdatedEvent;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.axonframework.commandhandling.CommandHandler;
import org.axonframework.commandhandling.model.AggregateIdentifier;
import org.axonframework.eventsourcing.EventSourcingHandler;
import org.axonframework.spring.stereotype.Aggregate;

/**
 * 租户聚合
 */
@Aggregate
public class Tenant {

    @AggregateIdentifier
    private String id;

    /**
     * No-argument constructor that Axon uses to build an empty aggregate before replaying its
     * events.
     */
    protected Tenant() {
    }

    @CommandHandler
    public Tenant(TenantCreateCommand command) {
        TenantCreatedEvent event = new TenantCreatedEvent();
        BeanUtils.copyProperties(command, event);
        if (StringUtils.isBlank(event.getId())) {
            // A blank id is replaced with a random UUID, so the created event always carries an
            // id.
            event.setId(UUID.randomUUID().toString());
        }
        // Axon runs the matching event sourcing handler as soon as the event is applied, so id is
        // set before any later command.
        apply(event);
    }

    @CommandHandler
    public void handle(TenantUpdateCommand command) {
        TenantUpdatedEvent event = new TenantUpdatedEvent();
        BeanUtils.copyProperties(command, event);
        apply(event);
    }

    @CommandHandler
    public void handle(TenantRemoveCommand command) {
        // Uses the stored id rather than the command's. The two match because the command was
        // routed by that id.
        apply(new TenantRemovedEvent(id));
    }

    @EventSourcingHandler
    public void on(TenantCreatedEvent event) {
        this.id = event.getId();
    }

    @EventSourcingHandler
    public void on(TenantRemovedEvent event) {
        // Marks the aggregate deleted in Axon's lifecycle once this event is applied.
        markDeleted();
    }
}
