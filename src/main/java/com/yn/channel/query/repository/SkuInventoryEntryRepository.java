/*
 * Spring Data repository for SkuInventoryEntry documents keyed by String, adding QueryDSL
 * predicate queries to CRUD and paging.
 */
package com.yn.channel.query.repository;

import com.yn.channel.query.entry.SkuInventoryEntry;

import org.springframework.data.mongodb.repository.MongoRepository;
import org.springframework.data.querydsl.QueryDslPredicateExecutor;

public interface SkuInventoryEntryRepository
        extends MongoRepository<SkuInventoryEntry, String>, QueryDslPredicateExecutor<SkuInventoryEntry> {
}
