/*
 * Keeps the file read model in step with file events. Creation copies the event's properties and
 * applies the metadata. An update copies every event property onto the entry loaded by id, and
 * removal deletes by id.
 */
package com.yn.channel.web.query.listener;

import com.yn.channel.file.api.event.FileCreatedEvent;
import com.yn.channel.file.api.event.FileRemovedEvent;
import com.yn.channel.file.api.event.FileUpdatedEvent;
import com.yn.channel.infrastructure.util.BeanUtils;
import com.yn.channel.query.entry.FileEntry;
import com.yn.channel.query.repository.FileEntryRepository;

import org.axonframework.eventhandling.EventHandler;
import org.axonframework.messaging.MetaData;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 展示数据 同步层 保存处管理
 */
@Component
public class FileListener {
    @Autowired
    FileEntryRepository repository;

    @EventHandler
    public void on(FileCreatedEvent event, MetaData metaData) {
        FileEntry entry = new FileEntry();
        BeanUtils.copyProperties(event, entry);
        // The metadata is applied after the copy, so those values are the ones that get saved.
        entry.applyDataFromMetaData(metaData);
        repository.save(entry);
    }

    @EventHandler
    public void on(FileUpdatedEvent event, MetaData metaData) {
        FileEntry entry = repository.findOne(event.getId());
        // Every event property is copied, with no fields excluded.
        BeanUtils.copyProperties(event, entry);
        repository.save(entry);
    }

    @EventHandler
    public void on(FileRemovedEvent event, MetaData metaData) {
        repository.delete(event.getId());
    }

}
