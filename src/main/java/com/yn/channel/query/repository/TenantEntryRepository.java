/*
 * Spring Data repository for TenantEntry documents with String ids, offering CRUD, paging and
 * QueryDSL predicate lookups.
 */
package com.yn.channel.query.repository;

import com.yn.channel.query.entry.TenantEntry;

import org.springframework.data.mongodb.repository.MongoRepository;
import org.springframework.data.querydsl.QueryDslPredicateExecutor;

public interface TenantEntryRepository
        extends MongoRepository<TenantEntry, String>, QueryDslPredicateExecutor<TenantEntry> {
}
