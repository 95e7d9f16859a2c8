/*
 * Spring Data repository for SpuEntry documents with String ids, offering CRUD, paging and
 * QueryDSL predicate lookups.
 */
package com.yn.channel.query.repository;

import com.yn.channel.query.entry.SpuEntry;

import org.springframework.data.mongodb.repository.MongoRepository;
import org.springframework.data.querydsl.QueryDslPredicateExecutor;

public interface SpuEntryRepository
        extends MongoRepository<SpuEntry, String>, QueryDslPredicateExecutor<SpuEntry> {
}
