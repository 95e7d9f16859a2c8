/*
 * Spring Data repository for GoodsEntry documents with String ids, offering CRUD, paging and
 * QueryDSL predicate lookups.
 */
package com.yn.channel.query.repository;

import com.yn.channel.query.entry.GoodsEntry;

import org.springframework.data.mongodb.repository.MongoRepository;
import org.springframework.data.querydsl.QueryDslPredicateExecutor;

public interface GoodsEntryRepository
        extends MongoRepository<GoodsEntry, String>, QueryDslPredicateExecutor<GoodsEntry> {
}
