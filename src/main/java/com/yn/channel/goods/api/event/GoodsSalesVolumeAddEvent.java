/*
 * Event recording that a goods item's sales volume grew by the given amount.
 */
package com.yn.channel.goods.api.event;

import lombok.Data;

/**
 * 商品销量已增加
 */
@Data
public class GoodsSalesVolumeAddEvent {

    private String id;

    /** 增加的销量 */
    private Integer salesVolume;
}
