/*
 * Request to edit a shop's details, which Shop overlays on its current data; if the name changes,
 * Shop also publishes ShopUpdateNameEvent.
 */
package com.yn.channel.shop.api.command;

import lombok.Data;

import org.axonframework.commandhandling.TargetAggregateIdentifier;
import org.hibernate.validator.constraints.NotBlank;

/**
 * 更新商铺, 为空的属性保持不变
 */
@Data
public class ShopUpdateCommand {

    @NotBlank
    @TargetAggregateIdentifier
    private String id;

    private String shopName;

    private String shopType;

    private String phone;

    private String photo;

    private String area;

    private String address;

    private String warehouseId;
}
