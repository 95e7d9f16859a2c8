/*
 * Spring Data repository for CategoryTreeEntry documents keyed by String, adding QueryDSL
 * predicate queries to CRUD and paging.
 */
package com.yn.channel.query.repository;

import com.yn.channel.query.entry.CategoryTreeEntry;

import org.springframework.data.mongodb.repository.MongoRepository;
import org.springframework.data.querydsl.QueryDslPredicateExecutor;

public interface CategoryTreeEntryRepository
        extends MongoRepository<CategoryTreeEntry, String>, QueryDslPredicateExecutor<CategoryTreeEntry> {
}
