/*
 * Event-sourced news mark aggregate: commands become events by copying same-named properties, and
 * only creation and removal affect the aggregate, which keeps just its id. Creation fills a blank
 * id and a blank mark before applying.
 */
package com.yn.channel.newsmark.domain;

import static org.axonframework.commandhandling.model.AggregateLifecycle.apply;
import static org.axonframework.commandhandling.model.AggregateLifecycle.markDeleted;

import com.yn.channel.infrastructure.util.BeanUtils;
import com.yn.channel.newsmark.api.command.NewsmarkCreateCommand;
import com.yn.channel.newsmark.api.command.NewsmarkRemoveCommand;
import com.yn.channel.newsmark.api.command.NewsmarkUpdateCommand;
import com.yn.channel.newsmark.api.event.NewsmarkCreatedEvent;
import com.yn.channel.newsmark.api.event.NewsmarkRemovedEvent;
import com.yn.channel.newsmark.api.event.NewsmarkUpdatedEvent;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.axonframework.commandhandling.CommandHandler;
import org.axonframework.commandhandling.model.AggregateIdentifier;
import org.axonframework.eventsourcing.EventSourcingHandler;
import org.axonframework.spring.stereotype.Aggregate;

/**
 * 新闻标记聚合
 */
@Aggregate
public class Newsmark {

    @AggregateIdentifier
    private String id;

    protected Newsmark() {
    }

    @CommandHandler
    public Newsmark(NewsmarkCreateCommand command) {
        NewsmarkCreatedEvent event = new NewsmarkCreatedEvent();
        BeanUtils.copyProperties(command, event);
        if (StringUtils.isBlank(event.getId())) {
            // Only a blank or missing id is replaced by a random UUID; a given one is kept.
            event.setId(UUID.randomUUID().toString());
        }
        // 新发出的新闻为未读
        if (StringUtils.isBlank(event.getMark())) {
            // Any non-blank mark is kept as given, even one other than READ or UNREAD.
            event.setMark("UNREAD");
        }
        apply(event);
    }

    @CommandHandler
    public void handle(NewsmarkUpdateCommand command) {
        NewsmarkUpdatedEvent event = new NewsmarkUpdatedEvent();
        BeanUtils.copyProperties(command, event);
        // The aggregate has no handler for this event, so its own state stays as it was.
        apply(event);
    }

    @CommandHandler
    public void handle(NewsmarkRemoveCommand command) {
        apply(new NewsmarkRemovedEvent(id));
    }

    @EventSourcingHandler
    public void on(NewsmarkCreatedEvent event) {
        // Setting the id during sourcing restores it when the aggregate is rebuilt from stored
        // events.
        this.id = event.getId();
    }

    @EventSourcingHandler
    public void on(NewsmarkRemovedEvent event) {
        markDeleted();
    }
}
