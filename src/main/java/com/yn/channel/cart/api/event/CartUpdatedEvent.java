/*
 * Carries the cart's complete item set after any change. Cart replaces its stored set with it.
 */
package com.yn.channel.cart.api.event;

import com.yn.channel.cart.api.value.CartItem;

import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 购物车已更新
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class CartUpdatedEvent {

    private String id;

    private Set<CartItem> cartItems;
}
