/*
 * Axon event handlers keep the AnnouncementEntry read model in its repository in step with
 * announcement events. Create copies the event into a new entry and applies metadata, update
 * copies onto the stored entry, and remove deletes by id.
 */
package com.yn.channel.web.query.listener;

import com.yn.channel.announcement.api.event.AnnouncementCreatedEvent;
import com.yn.channel.announcement.api.event.AnnouncementRemovedEvent;
import com.yn.channel.announcement.api.event.AnnouncementUpdatedEvent;
import com.yn.channel.infrastructure.util.BeanUtils;
import com.yn.channel.query.entry.AnnouncementEntry;
import com.yn.channel.query.repository.AnnouncementEntryRepository;

import org.axonframework.eventhandling.EventHandler;
import org.axonframework.messaging.MetaData;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AnnouncementListener {

    @Autowired
    AnnouncementEntryRepository repository;

    @EventHandler
    public void on(AnnouncementCreatedEvent event, MetaData metaData){
        AnnouncementEntry entry = new AnnouncementEntry();
        BeanUtils.copyProperties(event, entry);

        // Only the create handler applies event metadata; the update handler never calls this.
        entry.applyDataFromMetaData(metaData);

        repository.save(entry);
    }

    @EventHandler
    public void on(AnnouncementUpdatedEvent event, MetaData metaData){
        // The entry must exist already, so the created event has to be handled first; otherwise
        // entry is null.
        AnnouncementEntry entry = repository.findOne(event.getId());
        BeanUtils.copyProperties(event, entry);
        repository.save(entry);
    }

    @EventHandler
    public void on(AnnouncementRemovedEvent event, MetaData metaData){
        // Removal needs only the id; the metadata is unused.
        repository.delete(event.getId());
    }
}
