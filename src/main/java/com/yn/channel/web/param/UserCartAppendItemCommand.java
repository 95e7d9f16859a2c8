/*
 * Request body for adding one SKU to a user's cart. Bean Validation requires a non-blank goods id
 * and barcode, and a quantity of at least 1.
 */
package com.yn.channel.web.param;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.hibernate.validator.constraints.NotBlank;

@ApiModel(description = "用户购物车加入购物项命令")
@Data
@NoArgsConstructor
@AllArgsConstructor
public class UserCartAppendItemCommand {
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
}
