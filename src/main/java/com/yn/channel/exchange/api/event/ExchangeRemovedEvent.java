/*
 * Event with only the id of a deleted exchange; replaying it marks the aggregate deleted.
 */
package com.yn.channel.exchange.api.event;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 换货已删除
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ExchangeRemovedEvent {

    private String id;
}
