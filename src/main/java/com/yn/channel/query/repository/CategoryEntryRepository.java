/*
 * Spring Data repository for CategoryEntry documents keyed by String, adding QueryDSL predicate
 * queries to CRUD and paging.
 */
package com.yn.channel.query.repository;

import com.yn.channel.query.entry.CategoryEntry;

import org.springframework.data.mongodb.repository.MongoRepository;
import org.springframework.data.querydsl.QueryDslPredicateExecutor;

public interface CategoryEntryRepository
        extends MongoRepository<CategoryEntry, String>, QueryDslPredicateExecutor<CategoryEntry> {
}
