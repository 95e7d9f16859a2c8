/*
 * Input for a new cart. A blank id gets a UUID, and a null cartItems value becomes an empty set.
 */
package com.yn.channel.cart.api.command;

import com.yn.channel.cart.api.value.CartItem;

import java.util.Set;

import lombok.Data;

/**
 * 创建购物车
 */
@Data
public class CartCreateCommand {

    private String id;

    /** 用户id */
    private String userId;

    /** 购物项 */
    private Set<CartItem> cartItems;
}
