/*
 * Event-sourced Axon aggregate for a refund: each command handler builds an event and applies it,
 * and the sourcing handlers rebuild state from those events. Only the id is kept as state, set
 * from the created event; updates are published without changing anything here, and removal marks
 * the aggregate deleted.
 */
package com.yn.channel.refund.domain;

import static org.axonframework.commandhandling.model.AggregateLifecycle.apply;
import static org.axonframework.commandhandling.model.AggregateLifecycle.markDeleted;

import com.yn.channel.infrastructure.util.BeanUtils;
import com.yn.channel.refund.api.command.RefundCreateCommand;
import com.yn.channel.refund.api.command.RefundRemoveCommand;
import com.yn.channel.refund.api.command.RefundUpdateCommand;
import com.yn.channel.refund.api.event.RefundCreatedEvent;
import com.yn.channel.refund.api.event.RefundRemovedEvent;
import com.yn.channel.refund.api.event.RefundUpdatedEvent;

import java.util.Date;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.axonframework.commandhandling.CommandHandler;
import org.axonframework.commandhandling.model.AggregateIdentifier;
import org.axonframework.eventsourcing.EventSourcingHandler;
import org.axonframework.spring.stereotype.Aggregate;

/**
 * 退款聚合
 */
@Aggregate
public class Refund {

    @AggregateIdentifier
    private String id;

    /**
     * No-argument constructor that Axon needs to instantiate the aggregate before replaying its
     * events.
     */
    protected Refund() {
    }

    @CommandHandler
    public Refund(RefundCreateCommand command) {
        RefundCreatedEvent event = new RefundCreatedEvent();
        BeanUtils.copyProperties(command, event);
        // The id is chosen here rather than in on(RefundCreatedEvent), so a replay of the stored
        // event reuses the same id instead of drawing a new UUID.
        if (StringUtils.isBlank(event.getId())) {
            event.setId(UUID.randomUUID().toString());
        }
        // The time is stamped into the event, so a replay keeps the original creation time rather
        // than the time of loading.
        event.setCreated(new Date());
        apply(event);
    }

    @CommandHandler
    public void handle(RefundUpdateCommand command) {
        RefundUpdatedEvent event = new RefundUpdatedEvent();
        BeanUtils.copyProperties(command, event);
        apply(event);
    }

    @CommandHandler
    public void handle(RefundRemoveCommand command) {
        // The aggregate's own id, which equals the id the command was routed by.
        apply(new RefundRemovedEvent(id));
    }

    @EventSourcingHandler
    public void on(RefundCreatedEvent event) {
        this.id = event.getId();
    }

    @EventSourcingHandler
    public void on(RefundRemovedEvent event) {
        markDeleted();
    }
}
