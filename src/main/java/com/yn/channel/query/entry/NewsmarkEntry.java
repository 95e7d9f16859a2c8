/*
 * MongoDB read-model document linking one news item to one recipient, with a read mark.
 */
package com.yn.channel.query.entry;

import com.yn.channel.query.entry.base.BaseEntry;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.DBRef;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 新闻标记: 一条新闻发给一个接收人, 已读(READ)或未读(UNREAD)
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Document
public class NewsmarkEntry extends BaseEntry {

    @Id
    private String id;

    /**
     * Stored as a reference to the news document, so the news text is not copied into each mark.
     */
    @DBRef
    private NewsEntry news;

    /** 接收人(管理员id) */
    private String receiver;

    /**
     * Holds READ or UNREAD.
     */
    private String mark;
}
