/*
 * Reacts to a news removal by finding every newsmark whose news reference points at the removed
 * news and sending one remove command per match, passing on the event's metadata unchanged.
 */
package com.yn.channel.web.listener;

import com.yn.channel.infrastructure.gateway.MetaDataGateway;
import com.yn.channel.news.api.event.NewsRemovedEvent;
import com.yn.channel.newsmark.api.command.NewsmarkRemoveCommand;
import com.yn.channel.query.entry.NewsmarkEntry;

import java.util.List;

import org.axonframework.eventhandling.EventHandler;
import org.axonframework.messaging.MetaData;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Component;

// 删除新闻时，同时删除对应的新闻收藏
@Component
public class NewsEventListener {

    @Autowired
    MetaDataGateway gateway;

    @Autowired
    MongoTemplate mongoTemplate;

    @EventHandler
    public void on(NewsRemovedEvent event, MetaData metaData) {

        // "news.$id" matches the id stored inside the news DBRef, since MongoDB keeps references
        // as a $ref and $id pair.
        Criteria criteria = Criteria.where("news.$id").is(event.getId());

        List<NewsmarkEntry> newsmarks = mongoTemplate.find(new Query(criteria), NewsmarkEntry.class);

        // No matches means no commands are sent.
        newsmarks.stream().forEach((NewsmarkEntry newsmark) -> {
            NewsmarkRemoveCommand command = new NewsmarkRemoveCommand();
            command.setId(newsmark.getId());
            gateway.send(command, metaData);
        });

    }
}
