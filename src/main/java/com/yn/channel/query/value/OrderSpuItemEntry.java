/*
 * Groups one SPU's SKU lines within an order with SPU and goods snapshots; a Set holds the lines,
 * so fully equal lines collapse into one.
 */
package com.yn.channel.query.value;

import com.yn.channel.order.api.value.GoodsSnapshot;
import com.yn.channel.order.api.value.SpuSnapshot;

import java.util.Set;

import lombok.Data;

/**
 * 订单中的一个SPU及其SKU
 */
@Data
public class OrderSpuItemEntry {

    private String goodsId;

    private String spuCode;

    private SpuSnapshot spuSnapshot;

    private GoodsSnapshot goodsSnapshot;

    private Set<OrderSkuItemEntry> orderSkuItems;
}
