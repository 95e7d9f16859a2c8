/*
 * Request to change only a shop's type, which Shop overlays on its current data, keeping all other
 * fields.
 */
package com.yn.channel.shop.api.command;

import lombok.Data;

import org.axonframework.commandhandling.TargetAggregateIdentifier;
import org.hibernate.validator.constraints.NotBlank;

/**
 * 更新商铺类型
 */
@Data
public class ShopUpdateTypeCommand {

    @NotBlank
    @TargetAggregateIdentifier
    private String id;

    /** ShopTypeEntry 的 id */
    private String shopType;
}
