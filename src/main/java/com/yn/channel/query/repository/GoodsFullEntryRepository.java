/*
 * Spring Data repository for GoodsFullEntry documents keyed by String, adding QueryDSL predicate
 * queries to CRUD and paging.
 */
package com.yn.channel.query.repository;

import com.yn.channel.query.entry.GoodsFullEntry;

import org.springframework.data.mongodb.repository.MongoRepository;
import org.springframework.data.querydsl.QueryDslPredicateExecutor;

public interface GoodsFullEntryRepository
        extends MongoRepository<GoodsFullEntry, String>, QueryDslPredicateExecutor<GoodsFullEntry> {
}
