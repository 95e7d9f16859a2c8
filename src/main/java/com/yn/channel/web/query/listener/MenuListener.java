/*
 * Keeps the menu read model in step with menu events. Creation copies the event's properties and
 * applies the metadata. An update overwrites the stored entry with every event property, and
 * removal deletes by id.
 */
package com.yn.channel.web.query.listener;

import com.yn.channel.infrastructure.util.BeanUtils;
import com.yn.channel.menu.api.event.MenuCreatedEvent;
import com.yn.channel.menu.api.event.MenuRemovedEvent;
import com.yn.channel.menu.api.event.MenuUpdatedEvent;
import com.yn.channel.query.entry.MenuEntry;
import com.yn.channel.query.repository.MenuEntryRepository;

import org.axonframework.eventhandling.EventHandler;
import org.axonframework.messaging.MetaData;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 展示数据 同步层 保存处管理
 *
 */
@Component
public class MenuListener {
    @Autowired
    MenuEntryRepository repository;

    @EventHandler
    public void on(MenuCreatedEvent event, MetaData metaData) {
        MenuEntry entry = new MenuEntry();
        BeanUtils.copyProperties(event, entry);
        // The metadata comes after the copy, so its values are the ones saved.
        entry.applyDataFromMetaData(metaData);
        repository.save(entry);
    }

    @EventHandler
    public void on(MenuUpdatedEvent event, MetaData metaData) {
        MenuEntry entry = repository.findOne(event.getId());
        // No properties are excluded from this copy.
        BeanUtils.copyProperties(event, entry);
        repository.save(entry);
    }

    @EventHandler
    public void on(MenuRemovedEvent event, MetaData metaData) {
        repository.delete(event.getId());
    }

}
