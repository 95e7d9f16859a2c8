/*
 * Read-side value holding one menu and URI granted on a shop or channel.
 */
package com.yn.channel.query.vo;

import lombok.Data;

/**
 * 商铺的一项权限
 */
@Data
public class ShopPermission {

    private String shopOrChannelId;

    private String menu;

    private String uri;
}
