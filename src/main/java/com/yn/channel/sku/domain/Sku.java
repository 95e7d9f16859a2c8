/*
 * Event-sourced Axon aggregate for a SKU that keeps only its id as state: creation and update copy
 * the command into an event and apply it, and removal marks the aggregate deleted.
 */
package com.yn.channel.sku.domain;

import static org.axonframework.commandhandling.model.AggregateLifecycle.apply;
import static org.axonframework.commandhandling.model.AggregateLifecycle.markDeleted;

import com.yn.channel.sku.api.command.SkuCreateCommand;
import com.yn.channel.sku.api.command.SkuRemoveCommand;
import com.yn.channel.sku.api.command.SkuUpdateCommand;
import com.yn.channel.sku.api.event.SkuCreatedEvent;
import com.yn.channel.sku.api.event.SkuRemovedEvent;
import com.yn.channel.sku.api.event.SkuUpdatedEvent;
import com.yn.channel.infrastructure.util.BeanUtils;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.axonframework.commandhandling.CommandHandler;
import org.axonframework.commandhandling.model.AggregateIdentifier;
import org.axonframework.eventsourcing.EventSourcingHandler;
import org.axonframework.spring.stereotype.Aggregate;

/**
 * SKU聚合
 */
@Aggregate
public class Sku {

    @AggregateIdentifier
    private String id;

    /**
     * No-argument constructor that Axon needs to build the aggregate before replaying its events.
     */
    protected Sku() {
    }

    @CommandHandler
    public Sku(SkuCreateCommand command) {
        SkuCreatedEvent event = new SkuCreatedEvent();
        BeanUtils.copyProperties(command, event);
        // The id is fixed here rather than when sourcing, so replays of the created event reuse
        // it.
        if (StringUtils.isBlank(event.getId())) {
            event.setId(UUID.randomUUID().toString());
        }
        apply(event);
    }

    @CommandHandler
    public void handle(SkuUpdateCommand command) {
        SkuUpdatedEvent event = new SkuUpdatedEvent();
        // The event's id comes from the command, which is the id Axon used to load this aggregate.
        BeanUtils.copyProperties(command, event);
        apply(event);
    }

    @CommandHandler
    public void handle(SkuRemoveCommand command) {
        apply(new SkuRemovedEvent(id));
    }

    @EventSourcingHandler
    public void on(SkuCreatedEvent event) {
        this.id = event.getId();
    }

    @EventSourcingHandler
    public void on(SkuRemovedEvent event) {
        markDeleted();
    }
}
