/*
 * Event-sourced news aggregate: each command becomes an event by copying same-named properties,
 * and the aggregate keeps only its id, set from the created event. Removal applies an event
 * carrying that id, and sourcing it marks the aggregate deleted.
 */
package com.yn.channel.news.domain;

import static org.axonframework.commandhandling.model.AggregateLifecycle.apply;
import static org.axonframework.commandhandling.model.AggregateLifecycle.markDeleted;

import com.yn.channel.infrastructure.util.BeanUtils;
import com.yn.channel.news.api.command.NewsCreateCommand;
import com.yn.channel.news.api.command.NewsRemoveCommand;
import com.yn.channel.news.api.command.NewsUpdateCommand;
import com.yn.channel.news.api.event.NewsCreatedEvent;
import com.yn.channel.news.api.event.NewsRemovedEvent;
import com.yn.channel.news.api.event.NewsUpdatedEvent;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.axonframework.commandhandling.CommandHandler;
import org.axonframework.commandhandling.model.AggregateIdentifier;
import org.axonframework.eventsourcing.EventSourcingHandler;
import org.axonframework.spring.stereotype.Aggregate;

/**
 * 新闻聚合
 */
@Aggregate
public class News {

    @AggregateIdentifier
    private String id;

    protected News() {
    }

    @CommandHandler
    public News(NewsCreateCommand command) {
        NewsCreatedEvent event = new NewsCreatedEvent();
        BeanUtils.copyProperties(command, event);
        // Runs after the copy, so a caller's id survives and only a blank one gets a UUID.
        if (StringUtils.isBlank(event.getId())) {
            event.setId(UUID.randomUUID().toString());
        }
        apply(event);
    }

    @CommandHandler
    public void handle(NewsUpdateCommand command) {
        NewsUpdatedEvent event = new NewsUpdatedEvent();
        BeanUtils.copyProperties(command, event);
        apply(event);
    }

    @CommandHandler
    public void handle(NewsRemoveCommand command) {
        // Uses the loaded aggregate's id, which equals the id the command was routed by.
        apply(new NewsRemovedEvent(id));
    }

    @EventSourcingHandler
    public void on(NewsCreatedEvent event) {
        // Set during sourcing so the id returns when the aggregate is rebuilt from events.
        this.id = event.getId();
    }

    @EventSourcingHandler
    public void on(NewsRemovedEvent event) {
        markDeleted();
    }
}
