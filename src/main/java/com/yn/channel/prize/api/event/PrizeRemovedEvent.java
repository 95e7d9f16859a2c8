/*
 * Event whose replay marks the Prize aggregate deleted; it carries only the id.
 */
package com.yn.channel.prize.api.event;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 奖品已删除
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class PrizeRemovedEvent {

    private String id;
}
