/*
 * Keeps the exchange read model in step with exchange events. Creation builds an entry from the
 * event's properties plus the metadata. An update merges every event property into the stored
 * entry, and removal deletes by id.
 */
package com.yn.channel.web.query.listener;

import com.yn.channel.exchange.api.event.ExchangeCreatedEvent;
import com.yn.channel.exchange.api.event.ExchangeRemovedEvent;
import com.yn.channel.exchange.api.event.ExchangeUpdatedEvent;
import com.yn.channel.infrastructure.util.BeanUtils;
import com.yn.channel.query.entry.ExchangeEntry;
import com.yn.channel.query.repository.ExchangeEntryRepository;

import org.axonframework.eventhandling.EventHandler;
import org.axonframework.messaging.MetaData;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 展示数据 同步层 保存处管理
 */

@Component
public class ExchangeListener {
    @Autowired
    ExchangeEntryRepository repository;

    @EventHandler
    public void on(ExchangeCreatedEvent event, MetaData metaData) {
        ExchangeEntry entry = new ExchangeEntry();
        BeanUtils.copyProperties(event, entry);
        // The metadata is applied after the event copy, so what it sets takes precedence.
        entry.applyDataFromMetaData(metaData);
        repository.save(entry);
    }

    @EventHandler
    public void on(ExchangeUpdatedEvent event, MetaData metaData) {
        ExchangeEntry entry = repository.findOne(event.getId());
        // The copy has no exclusions, so the event replaces every matching stored field.
        BeanUtils.copyProperties(event, entry);
        repository.save(entry);
    }

    @EventHandler
    public void on(ExchangeRemovedEvent event, MetaData metaData) {
        repository.delete(event.getId());
    }

}
