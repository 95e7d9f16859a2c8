/*
 * Cart view for one user: full goods entries keyed by goods id, plus a second map of cart SPU
 * items.
 */
package com.yn.channel.query.value;

import com.yn.channel.query.entry.GoodsFullEntry;

import java.util.Map;

import lombok.Data;

/**
 * 我的购物车: 商品以id为键
 */
@Data
public class CartGoodsEntry {

    private String id;

    private String userId;

    private Map<String, GoodsFullEntry> goodsMap;

    private Map<String, CartSpuItemEntry> spuItemMap;
}
