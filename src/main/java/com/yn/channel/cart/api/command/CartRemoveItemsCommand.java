/*
 * Routed by id. Each cart item whose goodsId and barcode both match an entry in cartItems is
 * dropped, whatever its quantity.
 */
package com.yn.channel.cart.api.command;

import com.yn.channel.cart.api.value.CartItemDTO;

import java.util.Set;

import lombok.Data;

import org.axonframework.commandhandling.TargetAggregateIdentifier;

/**
 * 从购物车移除购物项
 */
@Data
public class CartRemoveItemsCommand {

    @TargetAggregateIdentifier
    private String id;

    /** 要移除的购物项 */
    private Set<CartItemDTO> cartItems;
}
