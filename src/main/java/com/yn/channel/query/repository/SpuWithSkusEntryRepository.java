/*
 * Spring Data repository for SpuWithSkusEntry documents keyed by String, adding QueryDSL predicate
 * queries to CRUD and paging.
 */
package com.yn.channel.query.repository;

import com.yn.channel.query.entry.SpuWithSkusEntry;

import org.springframework.data.mongodb.repository.MongoRepository;
import org.springframework.data.querydsl.QueryDslPredicateExecutor;

public interface SpuWithSkusEntryRepository
        extends MongoRepository<SpuWithSkusEntry, String>, QueryDslPredicateExecutor<SpuWithSkusEntry> {
}
