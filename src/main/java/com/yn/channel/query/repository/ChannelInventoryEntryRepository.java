/*
 * Spring Data repository for ChannelInventoryEntry documents keyed by String, adding QueryDSL
 * predicate queries to CRUD and paging methods.
 */
package com.yn.channel.query.repository;

import com.yn.channel.query.entry.ChannelInventoryEntry;

import org.springframework.data.mongodb.repository.MongoRepository;
import org.springframework.data.querydsl.QueryDslPredicateExecutor;

public interface ChannelInventoryEntryRepository
        extends MongoRepository<ChannelInventoryEntry, String>, QueryDslPredicateExecutor<ChannelInventoryEntry> {
}
