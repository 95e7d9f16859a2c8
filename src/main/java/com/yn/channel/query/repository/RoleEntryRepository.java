/*
 * Spring Data repository for RoleEntry documents with String ids, offering CRUD, paging and
 * QueryDSL predicate lookups.
 */
package com.yn.channel.query.repository;

import com.yn.channel.query.entry.RoleEntry;

import org.springframework.data.mongodb.repository.MongoRepository;
import org.springframework.data.querydsl.QueryDslPredicateExecutor;

public interface RoleEntryRepository
        extends MongoRepository<RoleEntry, String>, QueryDslPredicateExecutor<RoleEntry> {
}
