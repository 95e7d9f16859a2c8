/*
 * Shops of one role, plus each shop's DataAndPermission in a String-keyed map.
 */
package com.yn.channel.query.vo;

import java.util.Map;
import java.util.Set;

import lombok.Data;

/**
 * 角色的商铺及每个商铺的权限和数据项
 */
@Data
public class RoleShop {

    private Set<Shop> shops;

    private Map<String, DataAndPermission> dataAndPermission;
}
