/*
 * Event-sourced SPU aggregate. Each command handler turns its command into an event and applies
 * it, and the event sourcing handlers rebuild state from those events. The id is the only state
 * kept. It is set from the created event and reused when the removed event is built.
 */
package com.yn.channel.spu.domain;

import static org.axonframework.commandhandling.model.AggregateLifecycle.apply;
import static org.axonframework.commandhandling.model.AggregateLifecycle.markDeleted;

import com.yn.channel.spu.api.command.SpuCreateCommand;
import com.yn.channel.spu.api.command.SpuRemoveCommand;
import com.yn.channel.spu.api.command.SpuUpdateCommand;
import com.yn.channel.spu.api.event.SpuCreatedEvent;
import com.yn.channel.spu.api.event.SpuRemovedEvent;
import com.yn.channel.spu.api.event.SpuUpdatedEvent;
import com.yn.channel.infrastructure.util.BeanUtils;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.axonframework.commandhandling.CommandHandler;
import org.axonframework.commandhandling.model.AggregateIdentifier;
import org.axonframework.eventsourcing.EventSourcingHandler;
import org.axonframework.spring.stereotype.Aggregate;

/**
 * SPU聚合
 */
@Aggregate
public class Spu {

    @AggregateIdentifier
    private String id;

    /**
     * No-argument constructor that Axon uses to build an empty aggregate before replaying its
     * events.
     */
    protected Spu() {
    }

    @CommandHandler
    public Spu(SpuCreateCommand command) {
        SpuCreatedEvent event = new SpuCreatedEvent();
        BeanUtils.copyProperties(command, event);
        if (StringUtils.isBlank(event.getId())) {
            // A blank id gets a random UUID, so a caller may create an SPU without choosing an id.
            event.setId(UUID.randomUUID().toString());
        }
        // Axon runs the matching event sourcing handler as soon as the event is applied, so id is
        // set before any later command reaches this aggregate.
        apply(event);
    }

    @CommandHandler
    public void handle(SpuUpdateCommand command) {
        SpuUpdatedEvent event = new SpuUpdatedEvent();
        BeanUtils.copyProperties(command, event);
        apply(event);
    }

    @CommandHandler
    public void handle(SpuRemoveCommand command) {
        // Uses the stored id rather than the command's. The two match because the command was
        // routed by that id.
        apply(new SpuRemovedEvent(id));
    }

    @EventSourcingHandler
    public void on(SpuCreatedEvent event) {
        this.id = event.getId();
    }

    @EventSourcingHandler
    public void on(SpuRemovedEvent event) {
        // Marks the aggregate deleted in Axon's lifecycle once this event is applied.
        markDeleted();
    }
}
