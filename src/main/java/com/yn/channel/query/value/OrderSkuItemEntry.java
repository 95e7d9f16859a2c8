/*
 * One SKU line of an order: barcode, quantity, sale price and the SKU snapshot kept with the
 * order.
 */
package com.yn.channel.query.value;

import com.yn.channel.order.api.value.SkuSnapshot;

import java.math.BigDecimal;

import lombok.Data;

/**
 * 订单中的一个SKU
 */
@Data
public class OrderSkuItemEntry {

    private String barcode;

    private Integer quantity;

    private BigDecimal salePrice;

    private SkuSnapshot skuSnapshot;
}
