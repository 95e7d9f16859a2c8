/*
 * Records a new news item, with its id filled in by News.
 */
package com.yn.channel.news.api.event;

import java.util.Date;

import lombok.Data;

/**
 * 新闻已创建
 */
@Data
public class NewsCreatedEvent {

    private String id;

    private String title;

    private String content;

    private String sender;

    private Date time;
}
