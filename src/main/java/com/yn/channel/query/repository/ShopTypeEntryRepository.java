/*
 * Spring Data repository for ShopTypeEntry documents keyed by String, adding QueryDSL predicate
 * queries to CRUD and paging.
 */
package com.yn.channel.query.repository;

import com.yn.channel.query.entry.ShopTypeEntry;

import org.springframework.data.mongodb.repository.MongoRepository;
import org.springframework.data.querydsl.QueryDslPredicateExecutor;

public interface ShopTypeEntryRepository
        extends MongoRepository<ShopTypeEntry, String>, QueryDslPredicateExecutor<ShopTypeEntry> {
}
