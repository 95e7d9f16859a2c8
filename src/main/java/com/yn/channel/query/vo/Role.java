/*
 * Role id and name pair; AdminRoleVO holds a set of them.
 */
package com.yn.channel.query.vo;

import lombok.Data;

/**
 * 角色
 */
@Data
public class Role {

    private String roleId;

    private String roleName;
}
