package com.yn.channel.goods.api.value;

/**
 * 商品来源
 */
public enum GoodsFrom {
    /** 来自供应商 */
    SUPPLIER
}
