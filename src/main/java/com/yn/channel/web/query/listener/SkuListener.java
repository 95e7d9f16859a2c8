/*
 * Mirrors SKU events into the SKU read model. A creation is copied from its event and stamped with
 * the message metadata. An update copies the event's fields onto the stored entry, which must
 * exist. A removal deletes by id.
 */
package com.yn.channel.web.query.listener;

import com.yn.channel.infrastructure.util.BeanUtils;
import com.yn.channel.query.entry.SkuEntry;
import com.yn.channel.query.repository.SkuEntryRepository;
import com.yn.channel.sku.api.event.SkuCreatedEvent;
import com.yn.channel.sku.api.event.SkuRemovedEvent;
import com.yn.channel.sku.api.event.SkuUpdatedEvent;

import org.axonframework.eventhandling.EventHandler;
import org.axonframework.messaging.MetaData;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SkuListener {
	@Autowired
	SkuEntryRepository repository;

	@EventHandler
	public void on(SkuCreatedEvent event, MetaData metaData) {
		SkuEntry entry = new SkuEntry();
		BeanUtils.copyProperties(event, entry);
		entry.applyDataFromMetaData(metaData);
		repository.save(entry);
	}

	@EventHandler
	public void on(SkuUpdatedEvent event, MetaData metaData) {
		// The entry is loaded rather than rebuilt, so fields the event does not copy, such as the
		// metadata applied at creation, are kept.
		SkuEntry entry = repository.findOne(event.getId());
		BeanUtils.copyProperties(event, entry);
		repository.save(entry);
	}

	@EventHandler
	public void on(SkuRemovedEvent event, MetaData metaData) {
		repository.delete(event.getId());
	}

}
