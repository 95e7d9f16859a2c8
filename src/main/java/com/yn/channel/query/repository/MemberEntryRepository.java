/*
 * Spring Data repository for MemberEntry documents with String ids, offering CRUD, paging and
 * QueryDSL predicate lookups.
 */
package com.yn.channel.query.repository;

import com.yn.channel.query.entry.MemberEntry;

import org.springframework.data.mongodb.repository.MongoRepository;
import org.springframework.data.querydsl.QueryDslPredicateExecutor;

public interface MemberEntryRepository
        extends MongoRepository<MemberEntry, String>, QueryDslPredicateExecutor<MemberEntry> {
}
