/*
 * Spring Data repository for AnnouncementEntry documents keyed by String, adding QueryDSL
 * predicate queries to CRUD and paging.
 */
package com.yn.channel.query.repository;

import com.yn.channel.query.entry.AnnouncementEntry;

import org.springframework.data.mongodb.repository.MongoRepository;
import org.springframework.data.querydsl.QueryDslPredicateExecutor;

public interface AnnouncementEntryRepository
        extends MongoRepository<AnnouncementEntry, String>, QueryDslPredicateExecutor<AnnouncementEntry> {
}
