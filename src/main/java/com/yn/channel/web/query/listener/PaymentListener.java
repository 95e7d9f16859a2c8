/*
 * Mirrors payment events into PaymentEntry documents. A created event builds a new entry, filled
 * from the event and then the metadata. An updated event writes over the entry loaded by id, and a
 * removed event deletes by id.
 */
package com.yn.channel.web.query.listener;

import com.yn.channel.infrastructure.util.BeanUtils;
import com.yn.channel.payment.api.event.PaymentCreatedEvent;
import com.yn.channel.payment.api.event.PaymentRemovedEvent;
import com.yn.channel.payment.api.event.PaymentUpdatedEvent;
import com.yn.channel.query.entry.PaymentEntry;
import com.yn.channel.query.repository.PaymentEntryRepository;

import org.axonframework.eventhandling.EventHandler;
import org.axonframework.messaging.MetaData;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PaymentListener {

	@Autowired
	PaymentEntryRepository repository;

	@EventHandler
	public void on(PaymentCreatedEvent event, MetaData metaData) {
		PaymentEntry paymententry = new PaymentEntry();
		BeanUtils.copyProperties(event, paymententry);
		// Metadata is applied after the event copy, so for any shared field the metadata value is
		// the one stored.
		paymententry.applyDataFromMetaData(metaData);
		repository.save(paymententry);
	}

	@EventHandler
	public void on(PaymentUpdatedEvent event, MetaData metaData) {
		// The payment must already exist in the repository, since it is loaded by the event's id.
		// Metadata is not applied again here.
		PaymentEntry paymententry = repository.findOne(event.getId());
		BeanUtils.copyProperties(event, paymententry);
		repository.save(paymententry);
	}

	@EventHandler
	public void on(PaymentRemovedEvent event, MetaData metaData) {
		repository.delete(event.getId());
	}

}
