/*
 * Spring Data repository for UserEntry documents with String ids, offering CRUD, paging and
 * QueryDSL predicate lookups.
 */
package com.yn.channel.query.repository;

import com.yn.channel.query.entry.UserEntry;

import org.springframework.data.mongodb.repository.MongoRepository;
import org.springframework.data.querydsl.QueryDslPredicateExecutor;

public interface UserEntryRepository
        extends MongoRepository<UserEntry, String>, QueryDslPredicateExecutor<UserEntry> {
}
