/*
 * MongoDB read-model document for a user's cart, with the cart items embedded.
 */
package com.yn.channel.query.entry;

import com.yn.channel.cart.api.value.CartItem;
import com.yn.channel.query.entry.base.BaseEntry;

import java.util.Set;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 购物车
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Document
public class CartEntry extends BaseEntry {

    /**
     * Items are held in a Set, so items that compare equal are stored once.
     */
    @Id
    private String id;

    /** 用户id */
    private String userId;

    /** 购物项 */
    private Set<CartItem> cartItems;
}
