/*
 * Keeps the member read model in step with member events. Creation copies the event's properties
 * and then applies the metadata before saving. An update loads the entry by id, copies every event
 * property onto it and saves it. Removal deletes by id.
 */
package com.yn.channel.web.query.listener;

import com.yn.channel.infrastructure.util.BeanUtils;
import com.yn.channel.member.api.event.MemberCreatedEvent;
import com.yn.channel.member.api.event.MemberRemovedEvent;
import com.yn.channel.member.api.event.MemberUpdatedEvent;
import com.yn.channel.query.entry.MemberEntry;
import com.yn.channel.query.repository.MemberEntryRepository;

import org.axonframework.eventhandling.EventHandler;
import org.axonframework.messaging.MetaData;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class MemberListener {
    @Autowired
    MemberEntryRepository repository;

    @EventHandler
    public void on(MemberCreatedEvent event, MetaData metaData) {
        MemberEntry entry = new MemberEntry();
        BeanUtils.copyProperties(event, entry);
        // Applied after the copy, so values taken from the metadata override the event's.
        entry.applyDataFromMetaData(metaData);
        repository.save(entry);
    }

    @EventHandler
    public void on(MemberUpdatedEvent event, MetaData metaData) {
        MemberEntry entry = repository.findOne(event.getId());
        // Copies every event property, with no exclusions, onto the stored entry.
        BeanUtils.copyProperties(event, entry);
        repository.save(entry);
    }

    @EventHandler
    public void on(MemberRemovedEvent event, MetaData metaData) {
        repository.delete(event.getId());
    }

}
