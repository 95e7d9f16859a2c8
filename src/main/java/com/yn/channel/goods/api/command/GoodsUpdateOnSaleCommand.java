/*
 * Command to list or delist goods; Goods changes only the onSale flag and keeps all other current
 * data.
 */
package com.yn.channel.goods.api.command;

import lombok.Data;

import org.axonframework.commandhandling.TargetAggregateIdentifier;
import org.hibernate.validator.constraints.NotBlank;

/**
 * 商品上架或下架
 */
@Data
public class GoodsUpdateOnSaleCommand {

    @NotBlank
    @TargetAggregateIdentifier
    private String id;

    /** 是否上架 */
    private Boolean onSale;
}
