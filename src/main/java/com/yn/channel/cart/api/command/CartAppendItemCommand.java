/*
 * Routed by id. Cart adds quantity to the item with the same goodsId and barcode, or adds a new
 * checked item.
 */
package com.yn.channel.cart.api.command;

import lombok.Data;

import org.axonframework.commandhandling.TargetAggregateIdentifier;

/**
 * 往购物车加入一个购物项
 */
@Data
public class CartAppendItemCommand {

    @TargetAggregateIdentifier
    private String id;

    /** 商品id */
    private String goodsId;

    /** sku条码 */
    private String barcode;

    /** 数量 */
    private Integer quantity;
}
