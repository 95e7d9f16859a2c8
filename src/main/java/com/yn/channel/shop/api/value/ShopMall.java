/*
 * Mall area and address of a shop, filled from ShopMallSaveCommand.
 */
package com.yn.channel.shop.api.value;

import lombok.Data;

/**
 * 商铺的商城资料
 */
@Data
public class ShopMall {

    /** 所在地区 */
    private String area;

    private String address;
}
