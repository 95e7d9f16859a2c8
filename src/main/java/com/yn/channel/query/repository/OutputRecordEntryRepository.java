/*
 * Spring Data repository for OutputRecordEntry documents keyed by String, adding QueryDSL
 * predicate queries to CRUD and paging.
 */
package com.yn.channel.query.repository;

import com.yn.channel.query.entry.OutputRecordEntry;

import org.springframework.data.mongodb.repository.MongoRepository;
import org.springframework.data.querydsl.QueryDslPredicateExecutor;

public interface OutputRecordEntryRepository
        extends MongoRepository<OutputRecordEntry, String>, QueryDslPredicateExecutor<OutputRecordEntry> {
}
