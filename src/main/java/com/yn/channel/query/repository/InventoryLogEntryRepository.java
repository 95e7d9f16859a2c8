/*
 * Spring Data repository for InventoryLogEntry documents keyed by String, adding QueryDSL
 * predicate queries to CRUD and paging.
 */
package com.yn.channel.query.repository;

import com.yn.channel.query.entry.InventoryLogEntry;

import org.springframework.data.mongodb.repository.MongoRepository;
import org.springframework.data.querydsl.QueryDslPredicateExecutor;

public interface InventoryLogEntryRepository
        extends MongoRepository<InventoryLogEntry, String>, QueryDslPredicateExecutor<InventoryLogEntry> {
}
