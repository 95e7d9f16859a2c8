package com.yn.channel.cart.api.value;

import com.yn.channel.query.value.CartItemEntry;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 购物项(与 CartItemEntry 同一物, 命令与事件里的名字)
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class CartItem extends CartItemEntry {
}
