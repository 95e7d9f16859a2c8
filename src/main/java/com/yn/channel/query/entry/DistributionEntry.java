/*
 * MongoDB read-model document for a distribution, holding only its name.
 */
package com.yn.channel.query.entry;

import com.yn.channel.query.entry.base.BaseEntry;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 分销
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Document
public class DistributionEntry extends BaseEntry {

    @Id
    private String id;

    /** 名称 */
    private String name;
}
