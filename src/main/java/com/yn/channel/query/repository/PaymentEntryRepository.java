/*
 * Spring Data repository for PaymentEntry documents keyed by String, adding QueryDSL predicate
 * queries to CRUD and paging.
 */
package com.yn.channel.query.repository;

import com.yn.channel.query.entry.PaymentEntry;

import org.springframework.data.mongodb.repository.MongoRepository;
import org.springframework.data.querydsl.QueryDslPredicateExecutor;

public interface PaymentEntryRepository
        extends MongoRepository<PaymentEntry, String>, QueryDslPredicateExecutor<PaymentEntry> {
}
