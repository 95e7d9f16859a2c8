/*
 * Records removal of a news item; News marks itself deleted on it.
 */
package com.yn.channel.news.api.event;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 新闻已删除
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class NewsRemovedEvent {

    private String id;
}
