package com.yn.channel.goods.api.value;

/**
 * 商品来源
 */
public enum GoodsFrom {
    /** 供应商的商品 */
    SUPPLIER,
    /** 渠道自建 */
    ONESELF
}
