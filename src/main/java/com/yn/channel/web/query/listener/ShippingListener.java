/*
 * Mirrors shipping events into ShippingEntry documents. A created event builds a new entry from
 * the event and then the metadata. An updated event writes over the entry loaded by id, and a
 * removed event deletes by id. OrderListener handles the same created event separately to mark the
 * order as shipped.
 */
package com.yn.channel.web.query.listener;

import com.yn.channel.infrastructure.util.BeanUtils;
import com.yn.channel.query.entry.ShippingEntry;
import com.yn.channel.query.repository.ShippingEntryRepository;
import com.yn.channel.shipping.api.event.ShippingCreatedEvent;
import com.yn.channel.shipping.api.event.ShippingRemovedEvent;
import com.yn.channel.shipping.api.event.ShippingUpdatedEvent;

import org.axonframework.eventhandling.EventHandler;
import org.axonframework.messaging.MetaData;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ShippingListener {

	@Autowired
	ShippingEntryRepository repository;

	@EventHandler
	public void on(ShippingCreatedEvent event, MetaData metaData) {
		ShippingEntry shippingentry = new ShippingEntry();
		BeanUtils.copyProperties(event, shippingentry);
		// Metadata is applied last, so its values win over any copied field of the same name.
		shippingentry.applyDataFromMetaData(metaData);
		repository.save(shippingentry);
	}

	@EventHandler
	public void on(ShippingUpdatedEvent event, MetaData metaData) {
		// The shipping record must already exist, since it is loaded by the event's id. Metadata
		// is not applied again here.
		ShippingEntry shippingentry = repository.findOne(event.getId());
		BeanUtils.copyProperties(event, shippingentry);
		repository.save(shippingentry);
	}

	@EventHandler
	public void on(ShippingRemovedEvent event, MetaData metaData) {
		repository.delete(event.getId());
	}

}
