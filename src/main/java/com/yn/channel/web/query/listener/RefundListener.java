/*
 * Mirrors refund events into RefundEntry documents. A created event builds a new entry from the
 * event and then the metadata. An updated event writes the event's values over the entry loaded by
 * id, and a removed event deletes by id.
 */
package com.yn.channel.web.query.listener;

import com.yn.channel.infrastructure.util.BeanUtils;
import com.yn.channel.query.entry.RefundEntry;
import com.yn.channel.query.repository.RefundEntryRepository;
import com.yn.channel.refund.api.event.RefundCreatedEvent;
import com.yn.channel.refund.api.event.RefundRemovedEvent;
import com.yn.channel.refund.api.event.RefundUpdatedEvent;

import org.axonframework.eventhandling.EventHandler;
import org.axonframework.messaging.MetaData;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class RefundListener {

    @Autowired
    RefundEntryRepository repository;

    @EventHandler
    public void on(RefundCreatedEvent event, MetaData metaData) {
        RefundEntry refundentry = new RefundEntry();
        BeanUtils.copyProperties(event, refundentry);
        // Metadata is applied after the event copy, so where both set the same field, the metadata
        // value is saved.
        refundentry.applyDataFromMetaData(metaData);
        repository.save(refundentry);
    }

    @EventHandler
    public void on(RefundUpdatedEvent event, MetaData metaData) {
        // The refund must have been created first, since the entry is loaded rather than built.
        // Metadata is not applied again on update.
        RefundEntry refundentry = repository.findOne(event.getId());
        BeanUtils.copyProperties(event, refundentry);
        repository.save(refundentry);
    }

    @EventHandler
    public void on(RefundRemovedEvent event, MetaData metaData) {
        repository.delete(event.getId());
    }

}
