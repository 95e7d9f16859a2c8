package com.yn.channel.cart.api.value;

import lombok.Data;

/**
 * 要移除的购物项
 */
@Data
public class CartItemDTO {

    /** 商品id */
    private String goodsId;

    /** sku条码 */
    private String barcode;
}
