/*
 * Spring Data repository for DistributionEntry documents keyed by String, adding QueryDSL
 * predicate queries to CRUD and paging.
 */
package com.yn.channel.query.repository;

import com.yn.channel.query.entry.DistributionEntry;

import org.springframework.data.mongodb.repository.MongoRepository;
import org.springframework.data.querydsl.QueryDslPredicateExecutor;

public interface DistributionEntryRepository
        extends MongoRepository<DistributionEntry, String>, QueryDslPredicateExecutor<DistributionEntry> {
}
