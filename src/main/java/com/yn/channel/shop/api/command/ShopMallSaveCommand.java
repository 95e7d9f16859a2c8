/*
 * Request to replace a shop's mall area and address, routed by shopId.
 */
package com.yn.channel.shop.api.command;

import lombok.Data;

import org.axonframework.commandhandling.TargetAggregateIdentifier;

/**
 * 保存商铺的商城资料
 */
@Data
public class ShopMallSaveCommand {

    @TargetAggregateIdentifier
    private String shopId;

    private String area;

    private String address;
}
