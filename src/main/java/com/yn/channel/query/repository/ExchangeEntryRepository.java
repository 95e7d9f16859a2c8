/*
 * Spring Data repository for ExchangeEntry documents keyed by String, adding QueryDSL predicate
 * queries to CRUD and paging.
 */
package com.yn.channel.query.repository;

import com.yn.channel.query.entry.ExchangeEntry;

import org.springframework.data.mongodb.repository.MongoRepository;
import org.springframework.data.querydsl.QueryDslPredicateExecutor;

public interface ExchangeEntryRepository
        extends MongoRepository<ExchangeEntry, String>, QueryDslPredicateExecutor<ExchangeEntry> {
}
