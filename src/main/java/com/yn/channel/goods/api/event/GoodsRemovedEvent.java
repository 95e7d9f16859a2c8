/*
 * Event holding only the id of removed goods; replaying it marks the aggregate deleted.
 */
package com.yn.channel.goods.api.event;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 商品已删除
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class GoodsRemovedEvent {

    private String id;
}
