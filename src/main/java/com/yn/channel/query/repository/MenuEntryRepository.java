/*
 * Spring Data repository for MenuEntry documents with String ids, offering CRUD, paging and
 * QueryDSL predicate lookups.
 */
package com.yn.channel.query.repository;

import com.yn.channel.query.entry.MenuEntry;

import org.springframework.data.mongodb.repository.MongoRepository;
import org.springframework.data.querydsl.QueryDslPredicateExecutor;

public interface MenuEntryRepository
        extends MongoRepository<MenuEntry, String>, QueryDslPredicateExecutor<MenuEntry> {
}
