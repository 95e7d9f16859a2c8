/*
 * One row of the goods sales ranking; a plain holder that is not stored as a document.
 */
package com.yn.channel.query.entry;

import java.math.BigDecimal;

import lombok.Data;

/**
 * 商品销售额排行的一行, 按商品名和SPU编码合并已付款订单的订单项
 */
@Data
public class GoodsTopReportEntry {

    /** 名次 */
    private Integer level;

    /**
     * Together with goodsName, this is the key that order items are grouped by.
     */
    private String spuCode;

    private String goodsName;

    /** 商品封面 */
    private String photo;

    /** 销售额 */
    private BigDecimal amount;

    /** 销量 */
    private Integer quantity;
}
