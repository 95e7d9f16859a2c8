/*
 * Event marking a shop deleted; sourcing it marks the Shop aggregate deleted.
 */
package com.yn.channel.shop.api.event;

import lombok.Data;
import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;

/**
 * 商铺已删除
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ShopRemovedEvent {

    private String id;
}
