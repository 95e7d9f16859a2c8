/*
 * One order line; the Order aggregate sets amount to salePrice times quantity, and
 * OrderStockHandler reserves by barcode, spuCode and quantity.
 */
package com.yn.channel.order.api.value;

import java.math.BigDecimal;

import lombok.Data;

/**
 * 订单项
 */
@Data
public class OrderItem {

    /** 商品id */
    private String goodsId;

    /** sku条码 */
    private String barcode;

    /** SPU编码 */
    private String spuCode;

    /** 数量 */
    private Integer quantity;

    /** 单价 */
    private BigDecimal salePrice;

    /** 小计: 单价乘数量 */
    private BigDecimal amount;

    private GoodsSnapshot goodsSnapshot;

    private SpuSnapshot spuSnapshot;

    private SkuSnapshot skuSnapshot;
}
