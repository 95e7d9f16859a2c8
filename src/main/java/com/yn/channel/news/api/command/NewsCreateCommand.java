/*
 * Carries a new news item; title is required, and a blank id makes the News aggregate assign a
 * random UUID.
 */
package com.yn.channel.news.api.command;

import java.util.Date;

import lombok.Data;

import org.hibernate.validator.constraints.NotBlank;

/**
 * 创建新闻
 */
@Data
public class NewsCreateCommand {

    private String id;

    @NotBlank
    private String title;

    private String content;

    /** 发送者 */
    private String sender;

    /** 发送时间 */
    private Date time;
}
