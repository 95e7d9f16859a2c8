/*
 * Plain shop id and name pair with no document mapping.
 */
package com.yn.channel.query.value;

import lombok.Data;

/**
 * 管理员可管理的商铺
 */
@Data
public class AdminShop {

    private String shopId;

    private String shopName;
}
