/*
 * Spring Data repository for BrandEntry documents with String ids, offering CRUD, paging and
 * QueryDSL predicate lookups.
 */
package com.yn.channel.query.repository;

import com.yn.channel.query.entry.BrandEntry;

import org.springframework.data.mongodb.repository.MongoRepository;
import org.springframework.data.querydsl.QueryDslPredicateExecutor;

public interface BrandEntryRepository
        extends MongoRepository<BrandEntry, String>, QueryDslPredicateExecutor<BrandEntry> {
}
