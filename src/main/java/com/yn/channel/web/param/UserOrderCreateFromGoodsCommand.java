/*
 * Buy-now request for one SKU of one goods item: goodsId and barcode must not be blank, and the
 * quantity must be present and at least 1.
 */
package com.yn.channel.web.param;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

import lombok.Data;

import org.hibernate.validator.constraints.NotBlank;

/**
 * 用户立即购买命令
 */
@ApiModel(description = "用户立即购买命令")
@Data
public class UserOrderCreateFromGoodsCommand {

    @ApiModelProperty(value = "商品id", required = true)
    @NotBlank
    private String goodsId;

    @ApiModelProperty(value = "sku条码", required = true)
    @NotBlank
    private String barcode;

    @ApiModelProperty(value = "数量", required = true)
    @NotNull
    @Min(1L)
    private Integer quantity;

    @ApiModelProperty(value = "描述")
    private String description;

    @ApiModelProperty(value = "备注")
    private String remark;
}
