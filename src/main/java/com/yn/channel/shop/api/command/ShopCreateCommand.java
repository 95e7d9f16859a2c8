/*
 * Request to create a shop, which Shop copies into a ShopCreatedEvent, generating a UUID when the
 * id is blank.
 */
package com.yn.channel.shop.api.command;

import lombok.Data;

import org.hibernate.validator.constraints.NotBlank;

/**
 * 创建商铺
 */
@Data
public class ShopCreateCommand {

    private String id;

    @NotBlank
    private String shopName;

    private String shopType;

    private String phone;

    private String photo;

    private String area;

    private String address;

    /** 商铺的仓库 */
    private String warehouseId;
}
