/*
 * One line of a shop order: the goods, the SKU barcode, the quantity and the unit price.
 */
package com.yn.channel.web.param;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.math.BigDecimal;

import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

import lombok.Data;

import org.hibernate.validator.constraints.NotBlank;

/**
 * 店铺订单项
 */
@ApiModel(description = "店铺订单项")
@Data
public class ShopOrderItem {

    @ApiModelProperty(value = "商品id", required = true)
    @NotBlank
    private String goodsId;

    @ApiModelProperty(value = "sku条码", required = true)
    @NotBlank
    private String barcode;

    /**
     * NotNull catches a null and Min(1) refuses 0 and negatives; price has no such lower bound.
     */
    @ApiModelProperty(value = "数量", required = true)
    @NotNull
    @Min(1L)
    private Integer quantity;

    @ApiModelProperty(value = "单价", required = true)
    @NotNull
    private BigDecimal price;
}
