/*
 * Records a new news mark, with id and mark defaults already applied.
 */
package com.yn.channel.newsmark.api.event;

import lombok.Data;

/**
 * 新闻标记已创建
 */
@Data
public class NewsmarkCreatedEvent {

    private String id;

    /** 新闻id */
    private String news;

    private String receiver;

    private String mark;
}
