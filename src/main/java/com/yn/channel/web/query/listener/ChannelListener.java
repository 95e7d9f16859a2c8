/*
 * Keeps the channel read model in step with channel events. Creation builds an entry from the
 * event and the metadata and sets the entry's channelId to the channel's own id. An update
 * overwrites the stored entry with every event property. Removal loads the entry and deletes it as
 * an entity.
 */
package com.yn.channel.web.query.listener;

import com.yn.channel.channel.api.event.ChannelCreatedEvent;
import com.yn.channel.channel.api.event.ChannelRemovedEvent;
import com.yn.channel.channel.api.event.ChannelUpdatedEvent;
import com.yn.channel.infrastructure.util.BeanUtils;
import com.yn.channel.query.entry.ChannelEntry;
import com.yn.channel.query.repository.ChannelEntryRepository;

import org.axonframework.eventhandling.EventHandler;
import org.axonframework.messaging.MetaData;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 *
 * 展示数据 同步层 保存处管理
 */
@Component
public class ChannelListener {
    @Autowired
    ChannelEntryRepository repository;

    @EventHandler
    public void on(ChannelCreatedEvent event, MetaData metaData) {
        ChannelEntry entry = new ChannelEntry();
        BeanUtils.copyProperties(event, entry);
        entry.applyDataFromMetaData(metaData);
        // Set last, so a channel's channelId is its own id whatever the event or the metadata
        // held.
        entry.setChannelId(event.getId());
        repository.save(entry);
    }

    @EventHandler
    public void on(ChannelUpdatedEvent event, MetaData metaData) {
        ChannelEntry entry = repository.findOne(event.getId());
        // No properties are excluded, so every event property is written over the stored entry.
        BeanUtils.copyProperties(event, entry);
        repository.save(entry);
    }

    @EventHandler
    public void on(ChannelRemovedEvent event, MetaData metaData) {
        ChannelEntry entry = repository.findOne(event.getId());
        // Deletes the loaded entity rather than deleting by id as the other listeners do.
        repository.delete(entry);
    }

}
