/*
 * Event-sourced brand aggregate that turns create, update and remove commands into events. It
 * keeps only its id, which is all its handlers need. Creation assigns the id, updates copy the
 * command straight into an event, and removal marks the aggregate deleted.
 */
package com.yn.channel.brand.domain;

import static org.axonframework.commandhandling.model.AggregateLifecycle.apply;
import static org.axonframework.commandhandling.model.AggregateLifecycle.markDeleted;

import com.yn.channel.brand.api.command.BrandCreateCommand;
import com.yn.channel.brand.api.command.BrandRemoveCommand;
import com.yn.channel.brand.api.command.BrandUpdateCommand;
import com.yn.channel.brand.api.event.BrandCreatedEvent;
import com.yn.channel.brand.api.event.BrandRemovedEvent;
import com.yn.channel.brand.api.event.BrandUpdatedEvent;
import com.yn.channel.infrastructure.util.BeanUtils;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.axonframework.commandhandling.CommandHandler;
import org.axonframework.commandhandling.model.AggregateIdentifier;
import org.axonframework.eventsourcing.EventSourcingHandler;
import org.axonframework.spring.stereotype.Aggregate;

/**
 * 品牌聚合
 */
@Aggregate
public class Brand {

    @AggregateIdentifier
    private String id;

    /**
     * No-arg constructor that Axon uses to rebuild the aggregate from its events.
     */
    protected Brand() {
    }

    @CommandHandler
    public Brand(BrandCreateCommand command) {
        BrandCreatedEvent event = new BrandCreatedEvent();
        BeanUtils.copyProperties(command, event);
        // A client may supply its own id. Only a blank or null id is replaced by a random UUID.
        if (StringUtils.isBlank(event.getId())) {
            event.setId(UUID.randomUUID().toString());
        }
        apply(event);
    }

    @CommandHandler
    public void handle(BrandUpdateCommand command) {
        BrandUpdatedEvent event = new BrandUpdatedEvent();
        BeanUtils.copyProperties(command, event);
        apply(event);
    }

    @CommandHandler
    public void handle(BrandRemoveCommand command) {
        // Uses the stored id rather than the command's, so the event names the aggregate that was
        // loaded.
        apply(new BrandRemovedEvent(id));
    }

    /**
     * Sets the id that later removal events carry. It runs both on creation and on replay.
     */
    @EventSourcingHandler
    public void on(BrandCreatedEvent event) {
        this.id = event.getId();
    }

    @EventSourcingHandler
    public void on(BrandRemovedEvent event) {
        markDeleted();
    }
}
