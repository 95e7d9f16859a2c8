/*
 * Plain goods data carried on an OrderItem and passed unchanged through the order events.
 */
package com.yn.channel.order.api.value;

import java.math.BigDecimal;
import java.util.Map;

import lombok.Data;

/**
 * 下单时的商品
 */
@Data
public class GoodsSnapshot {

    private String id;

    private String code;

    private String spuCode;

    private String name;

    private String title;

    private String cover;

    private String category;

    private String brand;

    private String detail;

    private Map<String, BigDecimal> skuCurrentPrice;
}
