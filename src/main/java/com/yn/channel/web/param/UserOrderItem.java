/*
 * One line of a user order request: non-blank SPU and SKU ids plus a quantity of at least 1,
 * serializable along with its holder.
 */
package com.yn.channel.web.param;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

import lombok.Data;

import org.hibernate.validator.constraints.NotBlank;

@Data
public class UserOrderItem implements Serializable {

    @ApiModelProperty(value = "spuId", required = true)
    @NotBlank
    private String spuId;

    @ApiModelProperty(value = "skuId", required = true)
    @NotBlank
    private String skuId;

    @ApiModelProperty(value = "数量", required = true)
    @NotNull
    @Min(value = 1l)
    private Integer quantity;
}
