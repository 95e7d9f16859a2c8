/*
 * Spring Data repository for SpuInventoryEntry documents keyed by String, adding QueryDSL
 * predicate queries to CRUD and paging.
 */
package com.yn.channel.query.repository;

import com.yn.channel.query.entry.SpuInventoryEntry;

import org.springframework.data.mongodb.repository.MongoRepository;
import org.springframework.data.querydsl.QueryDslPredicateExecutor;

public interface SpuInventoryEntryRepository
        extends MongoRepository<SpuInventoryEntry, String>, QueryDslPredicateExecutor<SpuInventoryEntry> {
}
