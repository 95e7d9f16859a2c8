/*
 * Carries the news id, receiver and optional mark for a new news mark; Newsmark defaults a blank
 * mark to UNREAD and a blank id to a UUID.
 */
package com.yn.channel.newsmark.api.command;

import lombok.Data;

import org.hibernate.validator.constraints.NotBlank;

/**
 * 创建新闻标记: 新闻发给接收人, 标记已读(READ)或未读(UNREAD)
 */
@Data
public class NewsmarkCreateCommand {

    private String id;

    /** 新闻id */
    @NotBlank
    private String news;

    /** 接收人(管理员id) */
    @NotBlank
    private String receiver;

    /** 未填时为 UNREAD */
    private String mark;
}
