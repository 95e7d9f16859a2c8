/*
 * Event carrying a prize's new values, copied from the update command.
 */
package com.yn.channel.prize.api.event;

import lombok.Data;

/**
 * 奖品已更新
 */
@Data
public class PrizeUpdatedEvent {

    private String id;

    private String name;

    /** 图片 */
    private String img;

    /** 渠道仓中的数量 */
    private Integer quantity;
}
