/*
 * Spring Data repository for FileEntry documents with String ids, offering CRUD, paging and
 * QueryDSL predicate lookups.
 */
package com.yn.channel.query.repository;

import com.yn.channel.query.entry.FileEntry;

import org.springframework.data.mongodb.repository.MongoRepository;
import org.springframework.data.querydsl.QueryDslPredicateExecutor;

public interface FileEntryRepository
        extends MongoRepository<FileEntry, String>, QueryDslPredicateExecutor<FileEntry> {
}
