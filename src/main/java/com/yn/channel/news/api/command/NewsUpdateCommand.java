/*
 * Carries a news item's new title, content, sender and time, routed by id and copied as given,
 * nulls included, into the updated event.
 */
package com.yn.channel.news.api.command;

import java.util.Date;

import lombok.Data;

import org.axonframework.commandhandling.TargetAggregateIdentifier;
import org.hibernate.validator.constraints.NotBlank;

/**
 * 更新新闻
 */
@Data
public class NewsUpdateCommand {

    @NotBlank
    @TargetAggregateIdentifier
    private String id;

    private String title;

    private String content;

    private String sender;

    private Date time;
}
