/*
 * Administrator role view: a set of roles plus per-role shop data held in a map.
 */
package com.yn.channel.query.vo;

import java.util.Map;
import java.util.Set;

import lombok.Data;

/**
 * 管理员的角色视图: 角色及每个角色的商铺和权限
 */
@Data
public class AdminRoleVO {

    private Set<Role> roles;

    private Map<String, RoleShop> roleShops;
}
