/*
 * Request to pay an order. Only orderId is checked, by @NotBlank; payMethod, description and
 * remark may be missing.
 */
package com.yn.channel.web.param;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.Data;

import org.hibernate.validator.constraints.NotBlank;

/**
 * 支付订单命令
 */
@ApiModel(description = "支付订单命令")
@Data
public class UserPaymentCreateCommand {

    @ApiModelProperty(value = "订单id", required = true)
    @NotBlank
    private String orderId;

    @ApiModelProperty(value = "支付方式")
    private String payMethod;

    @ApiModelProperty(value = "描述")
    private String description;

    @ApiModelProperty(value = "备注")
    private String remark;
}
