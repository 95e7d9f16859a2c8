/*
 * Mirrors SPU events into the SPU read model. A creation is copied from its event and stamped with
 * the message metadata. An update copies the event's fields onto the stored entry. A removal
 * deletes only when a document with the event's id is found.
 */
package com.yn.channel.web.query.listener;

import com.yn.channel.infrastructure.util.BeanUtils;
import com.yn.channel.query.entry.SpuEntry;
import com.yn.channel.query.repository.SpuEntryRepository;
import com.yn.channel.spu.api.event.SpuCreatedEvent;
import com.yn.channel.spu.api.event.SpuRemovedEvent;
import com.yn.channel.spu.api.event.SpuUpdatedEvent;

import org.axonframework.eventhandling.EventHandler;
import org.axonframework.messaging.MetaData;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SpuListener {
	@Autowired SpuEntryRepository repository;

	@EventHandler
	public void on(SpuCreatedEvent event, MetaData metaData) {
		SpuEntry entry = new SpuEntry();
		BeanUtils.copyProperties(event, entry);
		entry.applyDataFromMetaData(metaData);
		repository.save(entry);
	}

	@EventHandler
	public void on(SpuUpdatedEvent event, MetaData metaData) {
		// The stored entry is loaded first, so fields the event does not copy, such as the
		// creation metadata, survive.
		SpuEntry entry = repository.findOne(event.getId());
		BeanUtils.copyProperties(event, entry);
		repository.save(entry);
	}

	@EventHandler
	public void on(SpuRemovedEvent event, MetaData metaData) {
		// Checking first means a removal event for an absent SPU does nothing.
		SpuEntry existing = repository.findOne(event.getId());
		if(existing!=null){
			repository.delete(event.getId());
		}
	}

}
