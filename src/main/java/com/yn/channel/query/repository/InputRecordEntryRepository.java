/*
 * Spring Data repository for InputRecordEntry documents keyed by String, adding QueryDSL predicate
 * queries to CRUD and paging.
 */
package com.yn.channel.query.repository;

import com.yn.channel.query.entry.InputRecordEntry;

import org.springframework.data.mongodb.repository.MongoRepository;
import org.springframework.data.querydsl.QueryDslPredicateExecutor;

public interface InputRecordEntryRepository
        extends MongoRepository<InputRecordEntry, String>, QueryDslPredicateExecutor<InputRecordEntry> {
}
