/*
 * Permissions and data items of one shop, stored as map values inside RoleShop.
 */
package com.yn.channel.query.vo;

import java.util.List;
import java.util.Set;

import lombok.Data;

/**
 * 一个商铺的权限和数据项
 */
@Data
public class DataAndPermission {

    private Set<ShopPermission> permissions;

    private List<DataItem> dataItems;
}
