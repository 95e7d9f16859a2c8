/*
 * Records removal of a news mark; Newsmark marks itself deleted on sourcing it.
 */
package com.yn.channel.newsmark.api.event;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 新闻标记已删除
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class NewsmarkRemovedEvent {

    private String id;
}
