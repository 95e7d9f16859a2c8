/*
 * Event applied when a prize is created; replaying it sets the aggregate id.
 */
package com.yn.channel.prize.api.event;

import lombok.Data;

/**
 * 奖品已创建
 */
@Data
public class PrizeCreatedEvent {

    private String id;

    private String name;

    /** 图片 */
    private String img;

    /** 渠道仓中的数量 */
    private Integer quantity;
}
