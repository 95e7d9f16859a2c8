/*
 * Mirrors tenant events into the tenant read model. A creation is copied from its event and
 * stamped with the message metadata. An update copies the event's fields onto the stored entry,
 * and a removal deletes by id.
 */
package com.yn.channel.web.query.listener;

import com.yn.channel.infrastructure.util.BeanUtils;
import com.yn.channel.query.entry.TenantEntry;
import com.yn.channel.query.repository.TenantEntryRepository;
import com.yn.channel.tenant.api.event.TenantCreatedEvent;
import com.yn.channel.tenant.api.event.TenantRemovedEvent;
import com.yn.channel.tenant.api.event.TenantUpdatedEvent;

import org.axonframework.eventhandling.EventHandler;
import org.axonframework.messaging.MetaData;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class TenantListener {
	@Autowired TenantEntryRepository repository;

	@EventHandler
	public void on(TenantCreatedEvent event, MetaData metaData) {
		TenantEntry entry = new TenantEntry();
		BeanUtils.copyProperties(event, entry);
		entry.applyDataFromMetaData(metaData);
		repository.save(entry);
	}

	@EventHandler
	public void on(TenantUpdatedEvent event, MetaData metaData) {
		// The stored entry is loaded rather than rebuilt, so the creation metadata and any fields
		// the event does not carry are kept.
		TenantEntry entry = repository.findOne(event.getId());
		BeanUtils.copyProperties(event, entry);
		repository.save(entry);
	}

	@EventHandler
	public void on(TenantRemovedEvent event, MetaData metaData) {
		repository.delete(event.getId());
	}

}
