package com.yn.channel.goods.api.command;

import com.yn.channel.goods.api.value.GoodsFrom;

import lombok.Data;

/**
 * 创建商品
 */
@Data
public class GoodsCreateCommand {

    private String id;

    /** 商品来源 */
    private GoodsFrom goodsFrom;

    /** 是否上架 */
    private Boolean onSale;
}
