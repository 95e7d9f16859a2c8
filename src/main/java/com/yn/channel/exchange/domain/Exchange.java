/*
 * Event-sourced exchange aggregate that keeps only its id. Creation copies the command into a
 * created event, fills a blank id with a UUID, stamps the current time and applies the event.
 * Update commands are copied into fresh update events, and remove commands raise a removed event
 * for the aggregate's id. Replayed events restore the id and the deleted mark.
 */
package com.yn.channel.exchange.domain;

import static org.axonframework.commandhandling.model.AggregateLifecycle.apply;
import static org.axonframework.commandhandling.model.AggregateLifecycle.markDeleted;

import com.yn.channel.infrastructure.util.BeanUtils;
import com.yn.channel.exchange.api.command.ExchangeCreateCommand;
import com.yn.channel.exchange.api.command.ExchangeRemoveCommand;
import com.yn.channel.exchange.api.command.ExchangeUpdateCommand;
import com.yn.channel.exchange.api.event.ExchangeCreatedEvent;
import com.yn.channel.exchange.api.event.ExchangeRemovedEvent;
import com.yn.channel.exchange.api.event.ExchangeUpdatedEvent;

import java.util.Date;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.axonframework.commandhandling.CommandHandler;
import org.axonframework.commandhandling.model.AggregateIdentifier;
import org.axonframework.eventsourcing.EventSourcingHandler;
import org.axonframework.spring.stereotype.Aggregate;

/**
 * 换货聚合
 */
@Aggregate
public class Exchange {

    /**
     * Set only when ExchangeCreatedEvent is applied or replayed.
     */
    @AggregateIdentifier
    private String id;

    /**
     * No-argument constructor Axon uses before replaying events.
     */
    protected Exchange() {
    }

    @CommandHandler
    public Exchange(ExchangeCreateCommand command) {
        ExchangeCreatedEvent event = new ExchangeCreatedEvent();
        BeanUtils.copyProperties(command, event);
        // A null, empty or whitespace id is replaced by a random UUID.
        if (StringUtils.isBlank(event.getId())) {
            event.setId(UUID.randomUUID().toString());
        }
        // Set after the copy so the timestamp always comes from the server clock at creation.
        event.setCreated(new Date());
        apply(event);
    }

    @CommandHandler
    public void handle(ExchangeUpdateCommand command) {
        // Starts empty, so any field the command leaves null is null in the event.
        ExchangeUpdatedEvent event = new ExchangeUpdatedEvent();
        BeanUtils.copyProperties(command, event);
        apply(event);
    }

    @CommandHandler
    public void handle(ExchangeRemoveCommand command) {
        // Uses the aggregate's own id for the removed event.
        apply(new ExchangeRemovedEvent(id));
    }

    @EventSourcingHandler
    public void on(ExchangeCreatedEvent event) {
        this.id = event.getId();
    }

    @EventSourcingHandler
    public void on(ExchangeRemovedEvent event) {
        markDeleted();
    }
}
