/*
 * Event-sourced menu aggregate: commands are turned into events by copying same-named properties
 * and then applied. The aggregate itself keeps only its id, set from the created event and used
 * for the removed event.
 */
package com.yn.channel.menu.domain;

import static org.axonframework.commandhandling.model.AggregateLifecycle.apply;
import static org.axonframework.commandhandling.model.AggregateLifecycle.markDeleted;

import com.yn.channel.infrastructure.util.BeanUtils;
import com.yn.channel.menu.api.command.MenuCreateCommand;
import com.yn.channel.menu.api.command.MenuRemoveCommand;
import com.yn.channel.menu.api.command.MenuUpdateCommand;
import com.yn.channel.menu.api.event.MenuCreatedEvent;
import com.yn.channel.menu.api.event.MenuRemovedEvent;
import com.yn.channel.menu.api.event.MenuUpdatedEvent;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.axonframework.commandhandling.CommandHandler;
import org.axonframework.commandhandling.model.AggregateIdentifier;
import org.axonframework.eventsourcing.EventSourcingHandler;
import org.axonframework.spring.stereotype.Aggregate;

/**
 * 菜单聚合
 */
@Aggregate
public class Menu {

    @AggregateIdentifier
    private String id;

    protected Menu() {
    }

    @CommandHandler
    public Menu(MenuCreateCommand command) {
        MenuCreatedEvent event = new MenuCreatedEvent();
        BeanUtils.copyProperties(command, event);
        // The copy runs first, so only a blank or missing id is replaced by a random UUID.
        if (StringUtils.isBlank(event.getId())) {
            event.setId(UUID.randomUUID().toString());
        }
        apply(event);
    }

    @CommandHandler
    public void handle(MenuUpdateCommand command) {
        MenuUpdatedEvent event = new MenuUpdatedEvent();
        BeanUtils.copyProperties(command, event);
        apply(event);
    }

    @CommandHandler
    public void handle(MenuRemoveCommand command) {
        // Uses the loaded aggregate's id, which matches the command's routing id.
        apply(new MenuRemovedEvent(id));
    }

    @EventSourcingHandler
    public void on(MenuCreatedEvent event) {
        // Setting the id here, not in the constructor, restores it when the aggregate is rebuilt
        // from stored events.
        this.id = event.getId();
    }

    @EventSourcingHandler
    public void on(MenuRemovedEvent event) {
        markDeleted();
    }
}
