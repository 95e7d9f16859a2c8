/*
 * Values a shop edits about itself, namely name, phone, photo, area and address, with no id field.
 */
package com.yn.channel.shop.api.command;

import lombok.Data;

/**
 * 店铺修改自己的基本资料
 */
@Data
public class ShopUpdateInfoCommand {

    private String shopName;

    private String phone;

    private String photo;

    private String area;

    private String address;
}
