/*
 * MongoDB read-model document for an announcement, with its publish status and times.
 */
package com.yn.channel.query.entry;

import com.yn.channel.announcement.api.value.Status;
import com.yn.channel.query.entry.base.BaseEntry;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 公告
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Document
public class AnnouncementEntry extends BaseEntry {

    @Id
    private String id;

    private String title;

    /** 封面 */
    private String cover;

    /** 摘要 */
    private String tabloid;

    private String content;

    private String publisher;

    /**
     * Uses the announcement API's Status value type.
     */
    private Status status;

    private Date publishTime;

    private Date created;
}
