/*
 * Document type holding only an id beyond the inherited tenant, channel and shop fields; equality
 * covers the id and those fields.
 */
package com.yn.channel.query.entry;

import com.yn.channel.query.entry.base.BaseEntry;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * SKU及其SPU
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Document
public class SkuWithSpuEntry extends BaseEntry {

    @Id
    private String id;
}
