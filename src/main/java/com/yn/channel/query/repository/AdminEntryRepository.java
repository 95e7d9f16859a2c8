/*
 * Spring Data repository for AdminEntry documents with String ids, offering CRUD, paging and
 * QueryDSL predicate lookups.
 */
package com.yn.channel.query.repository;

import com.yn.channel.query.entry.AdminEntry;

import org.springframework.data.mongodb.repository.MongoRepository;
import org.springframework.data.querydsl.QueryDslPredicateExecutor;

public interface AdminEntryRepository
        extends MongoRepository<AdminEntry, String>, QueryDslPredicateExecutor<AdminEntry> {
}
