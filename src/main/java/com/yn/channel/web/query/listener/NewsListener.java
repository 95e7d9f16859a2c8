/*
 * Keeps the NewsEntry read model in step with news events. A created event builds and saves a new
 * entry. An updated event loads the stored entry by id and writes the event's values over it. A
 * removed event deletes the entry by id.
 */
package com.yn.channel.web.query.listener;

import com.yn.channel.infrastructure.util.BeanUtils;
import com.yn.channel.news.api.event.NewsCreatedEvent;
import com.yn.channel.news.api.event.NewsRemovedEvent;
import com.yn.channel.news.api.event.NewsUpdatedEvent;
import com.yn.channel.query.entry.NewsEntry;
import com.yn.channel.query.repository.NewsEntryRepository;

import org.axonframework.eventhandling.EventHandler;
import org.axonframework.messaging.MetaData;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class NewsListener {

	@Autowired
	NewsEntryRepository repository;


	@EventHandler
	public void on(NewsCreatedEvent event, MetaData metaData) {
		NewsEntry newsentry = new NewsEntry();
		BeanUtils.copyProperties(event, newsentry);
		// Metadata is applied after the property copy, so if both supply the same field, the
		// metadata value is the one saved.
		newsentry.applyDataFromMetaData(metaData);
		repository.save(newsentry);
	}

	@EventHandler
	public void on(NewsUpdatedEvent event, MetaData metaData) {
		// The entry is loaded here, not created, so the created event for this id must already
		// have been handled. Metadata is not applied again on update.
		NewsEntry newsentry = repository.findOne(event.getId());
		BeanUtils.copyProperties(event, newsentry);
		repository.save(newsentry);
	}

	@EventHandler
	public void on(NewsRemovedEvent event, MetaData metaData) {
		repository.delete(event.getId());
	}

}
