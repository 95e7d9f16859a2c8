/*
 * Event-sourced category aggregate that turns create, update and remove commands into events. It
 * keeps only its id. Creation assigns the id, an update copies the command's fields straight into
 * an event, and removal marks the aggregate deleted.
 */
package com.yn.channel.category.domain;

import static org.axonframework.commandhandling.model.AggregateLifecycle.apply;
import static org.axonframework.commandhandling.model.AggregateLifecycle.markDeleted;

import com.yn.channel.category.api.command.CategoryCreateCommand;
import com.yn.channel.category.api.command.CategoryRemoveCommand;
import com.yn.channel.category.api.command.CategoryUpdateCommand;
import com.yn.channel.category.api.event.CategoryCreatedEvent;
import com.yn.channel.category.api.event.CategoryRemovedEvent;
import com.yn.channel.category.api.event.CategoryUpdatedEvent;
import com.yn.channel.infrastructure.util.BeanUtils;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.axonframework.commandhandling.CommandHandler;
import org.axonframework.commandhandling.model.AggregateIdentifier;
import org.axonframework.eventsourcing.EventSourcingHandler;
import org.axonframework.spring.stereotype.Aggregate;

/**
 * 分类聚合
 */
@Aggregate
public class Category {

    @AggregateIdentifier
    private String id;

    /**
     * No-arg constructor that Axon uses to rebuild the aggregate from its events.
     */
    protected Category() {
    }

    @CommandHandler
    public Category(CategoryCreateCommand command) {
        CategoryCreatedEvent event = new CategoryCreatedEvent();
        BeanUtils.copyProperties(command, event);
        // Caller-supplied ids are kept. Only a blank or null id is replaced by a random UUID.
        if (StringUtils.isBlank(event.getId())) {
            event.setId(UUID.randomUUID().toString());
        }
        apply(event);
    }

    @CommandHandler
    public void handle(CategoryUpdateCommand command) {
        CategoryUpdatedEvent event = new CategoryUpdatedEvent();
        BeanUtils.copyProperties(command, event);
        apply(event);
    }

    @CommandHandler
    public void handle(CategoryRemoveCommand command) {
        // Uses the stored id, which the creation event handler set.
        apply(new CategoryRemovedEvent(id));
    }

    @EventSourcingHandler
    public void on(CategoryCreatedEvent event) {
        // Only the id is rebuilt. Update events leave no state in the aggregate.
        this.id = event.getId();
    }

    @EventSourcingHandler
    public void on(CategoryRemovedEvent event) {
        markDeleted();
    }
}
