/*
 * Read-side value naming one shop or channel by its id, name and type.
 */
package com.yn.channel.query.vo;

import lombok.Data;

/**
 * 商铺或渠道(type: shop, channel)
 */
@Data
public class Shop {

    private String shopId;

    private String shopName;

    private String type;
}
