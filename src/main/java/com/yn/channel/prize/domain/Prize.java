/*
 * Event-sourced prize aggregate whose only state is its id. Creation applies a created event,
 * update copies the command into an updated event, and removal applies a removed event whose
 * replay marks the aggregate deleted. Name, image and quantity go into events but are not kept
 * here, so updates are never checked against prior values.
 */
package com.yn.channel.prize.domain;

import static org.axonframework.commandhandling.model.AggregateLifecycle.apply;
import static org.axonframework.commandhandling.model.AggregateLifecycle.markDeleted;

import com.yn.channel.infrastructure.util.BeanUtils;
import com.yn.channel.prize.api.command.PrizeCreateCommand;
import com.yn.channel.prize.api.command.PrizeRemoveCommand;
import com.yn.channel.prize.api.command.PrizeUpdateCommand;
import com.yn.channel.prize.api.event.PrizeCreatedEvent;
import com.yn.channel.prize.api.event.PrizeRemovedEvent;
import com.yn.channel.prize.api.event.PrizeUpdatedEvent;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.axonframework.commandhandling.CommandHandler;
import org.axonframework.commandhandling.model.AggregateIdentifier;
import org.axonframework.eventsourcing.EventSourcingHandler;
import org.axonframework.spring.stereotype.Aggregate;

/**
 * 奖品聚合
 */
@Aggregate
public class Prize {

    /**
     * Set only when the created event is replayed or applied.
     */
    @AggregateIdentifier
    private String id;

    protected Prize() {
    }

    @CommandHandler
    public Prize(PrizeCreateCommand command) {
        PrizeCreatedEvent event = new PrizeCreatedEvent();
        BeanUtils.copyProperties(command, event);
        if (StringUtils.isBlank(event.getId())) {
            event.setId(UUID.randomUUID().toString());
        }
        apply(event);
    }

    @CommandHandler
    public void handle(PrizeUpdateCommand command) {
        PrizeUpdatedEvent event = new PrizeUpdatedEvent();
        BeanUtils.copyProperties(command, event);
        apply(event);
    }

    @CommandHandler
    public void handle(PrizeRemoveCommand command) {
        // Uses the aggregate's own id, which equals the routed command id.
        apply(new PrizeRemovedEvent(id));
    }

    @EventSourcingHandler
    public void on(PrizeCreatedEvent event) {
        this.id = event.getId();
    }

    @EventSourcingHandler
    public void on(PrizeRemovedEvent event) {
        markDeleted();
    }
}
