/*
 * Axon event handlers keep the BrandEntry read model in its repository in step with brand events.
 * Create builds a new entry from the event plus metadata, update copies the event onto the stored
 * entry, and remove deletes by id.
 */
package com.yn.channel.web.query.listener;

import com.yn.channel.brand.api.event.BrandCreatedEvent;
import com.yn.channel.brand.api.event.BrandRemovedEvent;
import com.yn.channel.brand.api.event.BrandUpdatedEvent;
import com.yn.channel.infrastructure.util.BeanUtils;
import com.yn.channel.query.entry.BrandEntry;
import com.yn.channel.query.repository.BrandEntryRepository;

import org.axonframework.eventhandling.EventHandler;
import org.axonframework.messaging.MetaData;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class BrandListener {

    @Autowired
    BrandEntryRepository repository;

    @EventHandler
    public void on(BrandCreatedEvent event, MetaData metaData){
        BrandEntry entry = new BrandEntry();
        BeanUtils.copyProperties(event, entry);

        // Metadata is applied only at creation; the update handler does not call this.
        entry.applyDataFromMetaData(metaData);

        repository.save(entry);
    }

    @EventHandler
    public void on(BrandUpdatedEvent event, MetaData metaData){
        // Requires a stored brand with this id, so the created event must have been handled first;
        // otherwise entry is null.
        BrandEntry entry = repository.findOne(event.getId());
        BeanUtils.copyProperties(event, entry);
        repository.save(entry);
    }

    @EventHandler
    public void on(BrandRemovedEvent event, MetaData metaData){
        repository.delete(event.getId());
    }
}
