/*
 * Command that replaces a goods item's entire SKU price map; Goods keeps all its other current
 * data.
 */
package com.yn.channel.goods.api.command;

import java.math.BigDecimal;
import java.util.Map;

import lombok.Data;

import org.axonframework.commandhandling.TargetAggregateIdentifier;
import org.hibernate.validator.constraints.NotBlank;

/**
 * 修改商品各SKU的现价
 */
@Data
public class GoodsUpdateCurrentPriceCommand {

    @NotBlank
    @TargetAggregateIdentifier
    private String id;

    /** 各SKU现价, 以条码为键 */
    private Map<String, BigDecimal> skuCurrentPrice;
}
