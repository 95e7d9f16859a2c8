/*
 * Event recording a new shop's details; Shop builds its full data from it, starting with an empty
 * account set.
 */
package com.yn.channel.shop.api.event;

import lombok.Data;

/**
 * 商铺已创建
 */
@Data
public class ShopCreatedEvent {

    private String id;

    private String shopName;

    private String shopType;

    private String phone;

    private String photo;

    private String area;

    private String address;

    private String warehouseId;
}
