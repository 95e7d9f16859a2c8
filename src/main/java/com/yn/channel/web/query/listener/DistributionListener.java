/*
 * Keeps the distribution read model in step with distribution events. Creation copies the event's
 * properties and then applies the metadata before saving. An update loads the stored entry by the
 * event's id, copies every event property over it and saves it. Removal deletes by id without
 * loading.
 */
package com.yn.channel.web.query.listener;

import com.yn.channel.distribution.api.event.DistributionCreatedEvent;
import com.yn.channel.distribution.api.event.DistributionRemovedEvent;
import com.yn.channel.distribution.api.event.DistributionUpdatedEvent;
import com.yn.channel.infrastructure.util.BeanUtils;
import com.yn.channel.query.entry.DistributionEntry;
import com.yn.channel.query.repository.DistributionEntryRepository;

import org.axonframework.eventhandling.EventHandler;
import org.axonframework.messaging.MetaData;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 *
 * 展示数据 同步层 保存处管理
 */
@Component
public class DistributionListener {
    @Autowired
    DistributionEntryRepository repository;

    @EventHandler
    public void on(DistributionCreatedEvent event, MetaData metaData) {
        DistributionEntry entry = new DistributionEntry();
        BeanUtils.copyProperties(event, entry);
        // Applied after the copy, so values set from the metadata are not overwritten by the
        // event.
        entry.applyDataFromMetaData(metaData);
        repository.save(entry);
    }

    @EventHandler
    public void on(DistributionUpdatedEvent event, MetaData metaData) {
        DistributionEntry entry = repository.findOne(event.getId());
        // No fields are excluded, so any event property, including a null one, overwrites the
        // stored value.
        BeanUtils.copyProperties(event, entry);
        repository.save(entry);
    }

    @EventHandler
    public void on(DistributionRemovedEvent event, MetaData metaData) {
        repository.delete(event.getId());
    }

}
