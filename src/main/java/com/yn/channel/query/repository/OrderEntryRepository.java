/*
 * Spring Data repository for OrderEntry documents with String ids, offering CRUD, paging and
 * QueryDSL predicate lookups.
 */
package com.yn.channel.query.repository;

import com.yn.channel.query.entry.OrderEntry;

import org.springframework.data.mongodb.repository.MongoRepository;
import org.springframework.data.querydsl.QueryDslPredicateExecutor;

public interface OrderEntryRepository
        extends MongoRepository<OrderEntry, String>, QueryDslPredicateExecutor<OrderEntry> {
}
