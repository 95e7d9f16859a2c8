/*
 * Event-sourced channel aggregate. Creation raises a ChannelCreatedEvent, and the id is generated
 * when the command gives none. Every other change goes through next(), which starts a
 * ChannelUpdatedEvent from the current snapshot. Next() then overlays the command's part and
 * applies the event. The ChannelUpdatedEvent handler stores that event as the new current, so each
 * update event holds the full data. The creation handler must run first, because it is what sets
 * current. Removal applies a ChannelRemovedEvent, and its handler marks the aggregate deleted.
 */
package com.yn.channel.channel.domain;

import static org.axonframework.commandhandling.model.AggregateLifecycle.apply;
import static org.axonframework.commandhandling.model.AggregateLifecycle.markDeleted;

import com.yn.channel.channel.api.command.ChannelCreateCommand;
import com.yn.channel.channel.api.command.ChannelRemoveCommand;
import com.yn.channel.channel.api.command.ChannelRemoveUnitCommand;
import com.yn.channel.channel.api.command.ChannelSaveUnitCommand;
import com.yn.channel.channel.api.command.ChannelSetPayPasswordCommand;
import com.yn.channel.channel.api.command.ChannelUpdateCommand;
import com.yn.channel.channel.api.command.ChannelUpdateInfoCommand;
import com.yn.channel.channel.api.command.ChannelUpdateTagCommand;
import com.yn.channel.channel.api.event.ChannelCreatedEvent;
import com.yn.channel.channel.api.event.ChannelRemovedEvent;
import com.yn.channel.channel.api.event.ChannelUpdatedEvent;
import com.yn.channel.infrastructure.util.BeanUtils;

import java.util.HashSet;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.axonframework.commandhandling.CommandHandler;
import org.axonframework.commandhandling.model.AggregateIdentifier;
import org.axonframework.eventsourcing.EventSourcingHandler;
import org.axonframework.spring.stereotype.Aggregate;

/**
 * 渠道聚合. 更新事件带渠道的全部资料
 */
@Aggregate
public class Channel {

    /**
     * Set only when ChannelCreatedEvent is applied or replayed.
     */
    @AggregateIdentifier
    private String id;

    /** 当前资料 */
    private ChannelUpdatedEvent current;

    /**
     * No-argument constructor Axon uses to rebuild the aggregate before replaying its events.
     */
    protected Channel() {
    }

    /**
     * Handles creation, so Axon routes this command by type rather than by an identifier.
     */
    @CommandHandler
    public Channel(ChannelCreateCommand command) {
        ChannelCreatedEvent event = new ChannelCreatedEvent();
        BeanUtils.copyProperties(command, event);
        // A blank id, whether null, empty or whitespace, is replaced by a random UUID, so a caller
        // may supply its own id or leave it out.
        if (StringUtils.isBlank(event.getId())) {
            event.setId(UUID.randomUUID().toString());
        }
        apply(event);
    }

    @CommandHandler
    public void handle(ChannelUpdateCommand command) {
        // Starts from the current snapshot, so the event carries full data before the command's
        // properties are copied over it.
        ChannelUpdatedEvent event = next();
        BeanUtils.copyProperties(command, event);
        apply(event);
    }

    @CommandHandler
    public void handle(ChannelUpdateInfoCommand command) {
        ChannelUpdatedEvent event = next();
        BeanUtils.copyProperties(command, event);
        apply(event);
    }

    @CommandHandler
    public void handle(ChannelUpdateTagCommand command) {
        ChannelUpdatedEvent event = next();
        // Replaces the set wholesale: current tags {a, b} with command tags {c} yield {c}.
        event.setTags(command.getTags());
        apply(event);
    }

    @CommandHandler
    public void handle(ChannelSetPayPasswordCommand command) {
        ChannelUpdatedEvent event = next();
        // Only the pay password changes; every other field comes from the snapshot.
        event.setPayPassword(command.getPayPassword());
        apply(event);
    }

    @CommandHandler
    public void handle(ChannelSaveUnitCommand command) {
        ChannelUpdatedEvent event = next();
        // Works on a fresh copy so that adding does not touch a set the snapshot may share; units
        // {a} plus unit b give {a, b}, and null units plus b give {b}.
        event.setUnits(event.getUnits() == null ? new HashSet<>() : new HashSet<>(event.getUnits()));
        event.getUnits().add(command.getUnit());
        apply(event);
    }

    @CommandHandler
    public void handle(ChannelRemoveUnitCommand command) {
        ChannelUpdatedEvent event = next();
        event.setUnits(event.getUnits() == null ? new HashSet<>() : new HashSet<>(event.getUnits()));
        // Removing from null units yields an empty set, and removing an absent unit leaves the set
        // unchanged.
        event.getUnits().remove(command.getUnit());
        apply(event);
    }

    @CommandHandler
    public void handle(ChannelRemoveCommand command) {
        // Uses the aggregate's own id, because the removed event carries nothing else.
        apply(new ChannelRemovedEvent(id));
    }

    /** 以当前资料为底的更新事件 */
    private ChannelUpdatedEvent next() {
        // A new object is needed, because current is the last applied event and must not be edited
        // in place.
        ChannelUpdatedEvent event = new ChannelUpdatedEvent();
        BeanUtils.copyProperties(current, event);
        return event;
    }

    @EventSourcingHandler
    public void on(ChannelCreatedEvent event) {
        this.id = event.getId();
        // Turns the creation data into the first snapshot; fields the created event lacks, such as
        // grade, tags or units, start unset.
        this.current = new ChannelUpdatedEvent();
        BeanUtils.copyProperties(event, current);
    }

    @EventSourcingHandler
    public void on(ChannelUpdatedEvent event) {
        // Keeps the applied event itself as the snapshot, which is why next() copies it instead of
        // reusing it.
        this.current = event;
    }

    @EventSourcingHandler
    public void on(ChannelRemovedEvent event) {
        // After this, Axon treats the aggregate as deleted.
        markDeleted();
    }
}
