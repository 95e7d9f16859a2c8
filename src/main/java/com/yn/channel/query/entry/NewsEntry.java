/*
 * MongoDB read-model document for a news item; per-recipient read marks are kept in separate news
 * mark documents.
 */
package com.yn.channel.query.entry;

import com.yn.channel.query.entry.base.BaseEntry;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 新闻
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Document
public class NewsEntry extends BaseEntry {

    @Id
    private String id;

    private String title;

    /**
     * Full text; the sender and time below record who sent it and when.
     */
    private String content;

    /** 发送者 */
    private String sender;

    /** 发送时间 */
    private Date time;
}
