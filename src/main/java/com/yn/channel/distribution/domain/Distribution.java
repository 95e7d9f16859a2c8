/*
 * Event-sourced distribution aggregate that keeps only its id. Create, update and remove commands
 * each become one event. Creation generates a UUID when the id is blank. An update event is built
 * purely from the command. The applied events restore the id and the deleted mark.
 */
package com.yn.channel.distribution.domain;

import static org.axonframework.commandhandling.model.AggregateLifecycle.apply;
import static org.axonframework.commandhandling.model.AggregateLifecycle.markDeleted;

import com.yn.channel.distribution.api.command.DistributionCreateCommand;
import com.yn.channel.distribution.api.command.DistributionRemoveCommand;
import com.yn.channel.distribution.api.command.DistributionUpdateCommand;
import com.yn.channel.distribution.api.event.DistributionCreatedEvent;
import com.yn.channel.distribution.api.event.DistributionRemovedEvent;
import com.yn.channel.distribution.api.event.DistributionUpdatedEvent;
import com.yn.channel.infrastructure.util.BeanUtils;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.axonframework.commandhandling.CommandHandler;
import org.axonframework.commandhandling.model.AggregateIdentifier;
import org.axonframework.eventsourcing.EventSourcingHandler;
import org.axonframework.spring.stereotype.Aggregate;

/**
 * 分销聚合
 */
@Aggregate
public class Distribution {

    /**
     * Set only when DistributionCreatedEvent is applied or replayed.
     */
    @AggregateIdentifier
    private String id;

    /**
     * No-argument constructor Axon uses before replaying events.
     */
    protected Distribution() {
    }

    @CommandHandler
    public Distribution(DistributionCreateCommand command) {
        DistributionCreatedEvent event = new DistributionCreatedEvent();
        BeanUtils.copyProperties(command, event);
        // A null, empty or whitespace id is replaced by a random UUID.
        if (StringUtils.isBlank(event.getId())) {
            event.setId(UUID.randomUUID().toString());
        }
        apply(event);
    }

    @CommandHandler
    public void handle(DistributionUpdateCommand command) {
        DistributionUpdatedEvent event = new DistributionUpdatedEvent();
        // Built from the command alone, since the aggregate holds no name to merge with.
        BeanUtils.copyProperties(command, event);
        apply(event);
    }

    @CommandHandler
    public void handle(DistributionRemoveCommand command) {
        // Uses the aggregate's own id for the removed event.
        apply(new DistributionRemovedEvent(id));
    }

    @EventSourcingHandler
    public void on(DistributionCreatedEvent event) {
        this.id = event.getId();
    }

    @EventSourcingHandler
    public void on(DistributionRemovedEvent event) {
        markDeleted();
    }
}
