/*
 * Emitted on creation with the cart's id, its owner and a non-null item set.
 */
package com.yn.channel.cart.api.event;

import com.yn.channel.cart.api.value.CartItem;

import java.util.Set;

import lombok.Data;

/**
 * 购物车已创建
 */
@Data
public class CartCreatedEvent {

    private String id;

    private String userId;

    private Set<CartItem> cartItems;
}
