/*
 * Spring Data repository for SkuEntry documents with String ids, offering CRUD, paging and
 * QueryDSL predicate lookups.
 */
package com.yn.channel.query.repository;

import com.yn.channel.query.entry.SkuEntry;

import org.springframework.data.mongodb.repository.MongoRepository;
import org.springframework.data.querydsl.QueryDslPredicateExecutor;

public interface SkuEntryRepository
        extends MongoRepository<SkuEntry, String>, QueryDslPredicateExecutor<SkuEntry> {
}
