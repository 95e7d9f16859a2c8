/*
 * Spring Data repository for WarehouseEntry documents keyed by String, adding QueryDSL predicate
 * queries to CRUD and paging.
 */
package com.yn.channel.query.repository;

import com.yn.channel.query.entry.WarehouseEntry;

import org.springframework.data.mongodb.repository.MongoRepository;
import org.springframework.data.querydsl.QueryDslPredicateExecutor;

public interface WarehouseEntryRepository
        extends MongoRepository<WarehouseEntry, String>, QueryDslPredicateExecutor<WarehouseEntry> {
}
