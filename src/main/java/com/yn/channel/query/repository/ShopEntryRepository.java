/*
 * Spring Data repository for ShopEntry documents with String ids, offering CRUD, paging and
 * QueryDSL predicate lookups.
 */
package com.yn.channel.query.repository;

import com.yn.channel.query.entry.ShopEntry;

import org.springframework.data.mongodb.repository.MongoRepository;
import org.springframework.data.querydsl.QueryDslPredicateExecutor;

public interface ShopEntryRepository
        extends MongoRepository<ShopEntry, String>, QueryDslPredicateExecutor<ShopEntry> {
}
