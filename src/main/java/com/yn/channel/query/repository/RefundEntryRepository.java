/*
 * Spring Data repository for RefundEntry documents with String ids, offering CRUD, paging and
 * QueryDSL predicate lookups.
 */
package com.yn.channel.query.repository;

import com.yn.channel.query.entry.RefundEntry;

import org.springframework.data.mongodb.repository.MongoRepository;
import org.springframework.data.querydsl.QueryDslPredicateExecutor;

public interface RefundEntryRepository
        extends MongoRepository<RefundEntry, String>, QueryDslPredicateExecutor<RefundEntry> {
}
