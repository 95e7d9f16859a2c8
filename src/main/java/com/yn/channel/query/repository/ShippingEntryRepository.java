/*
 * Spring Data repository for ShippingEntry documents keyed by String, adding QueryDSL predicate
 * queries to CRUD and paging.
 */
package com.yn.channel.query.repository;

import com.yn.channel.query.entry.ShippingEntry;

import org.springframework.data.mongodb.repository.MongoRepository;
import org.springframework.data.querydsl.QueryDslPredicateExecutor;

public interface ShippingEntryRepository
        extends MongoRepository<ShippingEntry, String>, QueryDslPredicateExecutor<ShippingEntry> {
}
