/*
 * Spring Data repository for PrizeInventoriesEntry documents keyed by String, adding QueryDSL
 * predicate queries to CRUD and paging methods.
 */
package com.yn.channel.query.repository;

import com.yn.channel.query.entry.PrizeInventoriesEntry;

import org.springframework.data.mongodb.repository.MongoRepository;
import org.springframework.data.querydsl.QueryDslPredicateExecutor;

public interface PrizeInventoriesEntryRepository
        extends MongoRepository<PrizeInventoriesEntry, String>, QueryDslPredicateExecutor<PrizeInventoriesEntry> {
}
