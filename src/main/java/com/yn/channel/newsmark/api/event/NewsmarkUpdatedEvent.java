/*
 * Carries a news mark's id, receiver and mark from the update command.
 */
package com.yn.channel.newsmark.api.event;

import lombok.Data;

/**
 * 新闻标记已更新
 */
@Data
public class NewsmarkUpdatedEvent {

    private String id;

    private String receiver;

    private String mark;
}
