/*
 * Confirms receipt of a shipment; both the order id and the shipping id must be non-blank to pass
 * validation.
 */
package com.yn.channel.web.param;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.Data;

import org.hibernate.validator.constraints.NotBlank;

/**
 * 确认收货命令
 */
@ApiModel(description = "确认收货命令")
@Data
public class UserShippingReceiveCommand {

    @ApiModelProperty(value = "订单id", required = true)
    @NotBlank
    private String orderId;

    @ApiModelProperty(value = "物流id", required = true)
    @NotBlank
    private String shippingId;
}
