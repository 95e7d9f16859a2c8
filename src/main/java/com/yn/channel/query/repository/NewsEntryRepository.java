/*
 * Spring Data repository for NewsEntry documents with String ids, offering CRUD, paging and
 * QueryDSL predicate lookups.
 */
package com.yn.channel.query.repository;

import com.yn.channel.query.entry.NewsEntry;

import org.springframework.data.mongodb.repository.MongoRepository;
import org.springframework.data.querydsl.QueryDslPredicateExecutor;

public interface NewsEntryRepository
        extends MongoRepository<NewsEntry, String>, QueryDslPredicateExecutor<NewsEntry> {
}
