/*
 * Spring Data repository for ChannelEntry documents keyed by String, adding QueryDSL predicate
 * queries to CRUD and paging.
 */
package com.yn.channel.query.repository;

import com.yn.channel.query.entry.ChannelEntry;

import org.springframework.data.mongodb.repository.MongoRepository;
import org.springframework.data.querydsl.QueryDslPredicateExecutor;

public interface ChannelEntryRepository
        extends MongoRepository<ChannelEntry, String>, QueryDslPredicateExecutor<ChannelEntry> {
}
