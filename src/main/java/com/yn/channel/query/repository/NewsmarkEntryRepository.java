/*
 * Spring Data repository for NewsmarkEntry documents keyed by String, adding QueryDSL predicate
 * queries to CRUD and paging.
 */
package com.yn.channel.query.repository;

import com.yn.channel.query.entry.NewsmarkEntry;

import org.springframework.data.mongodb.repository.MongoRepository;
import org.springframework.data.querydsl.QueryDslPredicateExecutor;

public interface NewsmarkEntryRepository
        extends MongoRepository<NewsmarkEntry, String>, QueryDslPredicateExecutor<NewsmarkEntry> {
}
