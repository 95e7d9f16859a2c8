/*
 * Projects newsmark events into NewsmarkEntry documents. Creation also links each entry to a news
 * item by id. Update loads the entry by the event's id and writes the event's values over it, and
 * removal deletes by that id.
 */
package com.yn.channel.web.query.listener;

import com.yn.channel.infrastructure.util.BeanUtils;
import com.yn.channel.newsmark.api.event.NewsmarkCreatedEvent;
import com.yn.channel.newsmark.api.event.NewsmarkRemovedEvent;
import com.yn.channel.newsmark.api.event.NewsmarkUpdatedEvent;
import com.yn.channel.query.entry.NewsEntry;
import com.yn.channel.query.entry.NewsmarkEntry;
import com.yn.channel.query.repository.NewsmarkEntryRepository;

import org.axonframework.eventhandling.EventHandler;
import org.axonframework.messaging.MetaData;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class NewsmarkListener {

    @Autowired
    NewsmarkEntryRepository repository;

    @EventHandler
    public void on(NewsmarkCreatedEvent event, MetaData metaData) {
        NewsmarkEntry newsmarkentry = new NewsmarkEntry();
        BeanUtils.copyProperties(event, newsmarkentry);
        // Only the id is set on this NewsEntry, and it serves as a reference to the news item the
        // event names. No news data is loaded or saved here.
        NewsEntry news=new NewsEntry();
        news.setId(event.getNews());
        newsmarkentry.setNews(news);
        newsmarkentry.applyDataFromMetaData(metaData);
        repository.save(newsmarkentry);
    }

    @EventHandler
    public void on(NewsmarkUpdatedEvent event, MetaData metaData) {
        // Requires the newsmark to have been created first, since the entry is looked up by id
        // rather than built. Metadata is not applied again on update.
        NewsmarkEntry newsmarkentry = repository.findOne(event.getId());
        BeanUtils.copyProperties(event, newsmarkentry);
        repository.save(newsmarkentry);
    }

    @EventHandler
    public void on(NewsmarkRemovedEvent event, MetaData metaData) {
        // Only the newsmark is deleted; the news entry it points to is left as it is.
        repository.delete(event.getId());
    }
}
