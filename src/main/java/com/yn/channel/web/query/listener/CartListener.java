/*
 * Axon event handlers keep the CartEntry read model in its repository in step with cart events.
 * Create fills a new entry from the event and its metadata, update overwrites the stored entry,
 * and remove deletes by id.
 */
package com.yn.channel.web.query.listener;

import com.yn.channel.cart.api.event.CartCreatedEvent;
import com.yn.channel.cart.api.event.CartRemovedEvent;
import com.yn.channel.cart.api.event.CartUpdatedEvent;
import com.yn.channel.infrastructure.util.BeanUtils;
import com.yn.channel.query.entry.CartEntry;
import com.yn.channel.query.repository.CartEntryRepository;

import org.axonframework.eventhandling.EventHandler;
import org.axonframework.messaging.MetaData;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CartListener {

    @Autowired
    CartEntryRepository repository;

    @EventHandler
    public void on(CartCreatedEvent event, MetaData metaData){
        CartEntry entry = new CartEntry();
        // Unlike the other listeners, the cart copies event data with BeanUtils.deepClone instead
        // of copyProperties.
        BeanUtils.deepClone(event, entry);

        entry.applyDataFromMetaData(metaData);
        repository.save(entry);
    }

    @EventHandler
    public void on(CartUpdatedEvent event, MetaData metaData){
        // The cart must already be stored, so the created event has to be handled first; otherwise
        // entry is null.
        CartEntry entry = repository.findOne(event.getId());
        BeanUtils.deepClone(event, entry);
        repository.save(entry);
    }

    @EventHandler
    public void on(CartRemovedEvent event, MetaData metaData){
        repository.delete(event.getId());
    }
}
