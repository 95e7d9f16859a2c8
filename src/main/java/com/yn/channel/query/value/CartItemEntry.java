package com.yn.channel.query.value;

import lombok.Data;

/**
 * 购物项
 */
@Data
public class CartItemEntry {

    /** 商品id */
    private String goodsId;

    /** sku条码 */
    private String barcode;

    /** 数量 */
    private Integer quantity;

    /** 是否选中 */
    private Boolean checked;
}
