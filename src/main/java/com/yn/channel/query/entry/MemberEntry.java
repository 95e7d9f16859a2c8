/*
 * MongoDB read-model document for a member: name, mobile and creation time.
 */
package com.yn.channel.query.entry;

import com.yn.channel.query.entry.base.BaseEntry;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 会员
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Document
public class MemberEntry extends BaseEntry {

    /**
     * Equality also covers the base entry's fields.
     */
    @Id
    private String id;

    private String name;

    private String mobile;

    private Date created;
}
