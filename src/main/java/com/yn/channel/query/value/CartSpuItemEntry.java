/*
 * Groups the cart SKU lines of one SPU code, keyed by barcode.
 */
package com.yn.channel.query.value;

import java.util.Map;

import lombok.Data;

/**
 * 购物车中的一个商品, 其SKU以条码为键
 */
@Data
public class CartSpuItemEntry {

    /** SPU编码 */
    private String code;

    private Map<String, CartSkuItemEntry> skuItemMap;
}
