/*
 * Spring Data repository for PrizeEntry documents with String ids, offering CRUD, paging and
 * QueryDSL predicate lookups.
 */
package com.yn.channel.query.repository;

import com.yn.channel.query.entry.PrizeEntry;

import org.springframework.data.mongodb.repository.MongoRepository;
import org.springframework.data.querydsl.QueryDslPredicateExecutor;

public interface PrizeEntryRepository
        extends MongoRepository<PrizeEntry, String>, QueryDslPredicateExecutor<PrizeEntry> {
}
