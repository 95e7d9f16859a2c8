/*
 * Event-sourced member aggregate: each command handler builds an event by copying same-named
 * properties and applies it, so command and event fields must keep matching names and types. Only
 * creation and removal change the aggregate, which keeps just its id.
 */
package com.yn.channel.member.domain;

import static org.axonframework.commandhandling.model.AggregateLifecycle.apply;
import static org.axonframework.commandhandling.model.AggregateLifecycle.markDeleted;

import com.yn.channel.infrastructure.util.BeanUtils;
import com.yn.channel.member.api.command.MemberCreateCommand;
import com.yn.channel.member.api.command.MemberRemoveCommand;
import com.yn.channel.member.api.command.MemberUpdateCommand;
import com.yn.channel.member.api.event.MemberCreatedEvent;
import com.yn.channel.member.api.event.MemberRemovedEvent;
import com.yn.channel.member.api.event.MemberUpdatedEvent;

import java.util.Date;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.axonframework.commandhandling.CommandHandler;
import org.axonframework.commandhandling.model.AggregateIdentifier;
import org.axonframework.eventsourcing.EventSourcingHandler;
import org.axonframework.spring.stereotype.Aggregate;

/**
 * 会员聚合
 */
@Aggregate
public class Member {

    @AggregateIdentifier
    private String id;

    protected Member() {
    }

    @CommandHandler
    public Member(MemberCreateCommand command) {
        MemberCreatedEvent event = new MemberCreatedEvent();
        BeanUtils.copyProperties(command, event);
        // The copy runs first, so a caller-supplied id is kept; only a blank or missing id is
        // replaced by a random UUID.
        if (StringUtils.isBlank(event.getId())) {
            event.setId(UUID.randomUUID().toString());
        }
        // Set while handling the command, so replaying stored events keeps the original time.
        event.setCreated(new Date());
        apply(event);
    }

    @CommandHandler
    public void handle(MemberUpdateCommand command) {
        MemberUpdatedEvent event = new MemberUpdatedEvent();
        BeanUtils.copyProperties(command, event);
        // The aggregate has no handler for this event, so its own state is unchanged.
        apply(event);
    }

    @CommandHandler
    public void handle(MemberRemoveCommand command) {
        apply(new MemberRemovedEvent(id));
    }

    @EventSourcingHandler
    public void on(MemberCreatedEvent event) {
        this.id = event.getId();
    }

    @EventSourcingHandler
    public void on(MemberRemovedEvent event) {
        markDeleted();
    }
}
