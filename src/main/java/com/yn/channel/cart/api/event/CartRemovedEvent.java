/*
 * Carries the removed cart's id. Handling it marks the aggregate deleted.
 */
package com.yn.channel.cart.api.event;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 购物车已删除
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class CartRemovedEvent {

    private String id;
}
