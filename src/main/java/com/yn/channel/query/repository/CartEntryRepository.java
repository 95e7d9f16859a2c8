/*
 * Spring Data repository for CartEntry documents with String ids, offering CRUD, paging and
 * QueryDSL predicate lookups.
 */
package com.yn.channel.query.repository;

import com.yn.channel.query.entry.CartEntry;

import org.springframework.data.mongodb.repository.MongoRepository;
import org.springframework.data.querydsl.QueryDslPredicateExecutor;

public interface CartEntryRepository
        extends MongoRepository<CartEntry, String>, QueryDslPredicateExecutor<CartEntry> {
}
