/*
 * Routed by id. The given set becomes the cart's whole item set, and a null set empties the cart
 * instead of failing.
 */
package com.yn.channel.cart.api.command;

import com.yn.channel.cart.api.value.CartItem;

import java.util.Set;

import lombok.Data;

import org.axonframework.commandhandling.TargetAggregateIdentifier;
import org.hibernate.validator.constraints.NotBlank;

/**
 * 更新购物车: 换掉全部购物项
 */
@Data
public class CartUpdateCommand {

    @NotBlank
    @TargetAggregateIdentifier
    private String id;

    /** 购物项 */
    private Set<CartItem> cartItems;
}
