/*
 * Order request built from the selected cart items; it carries only an optional description and
 * remark, neither of them validated.
 */
package com.yn.channel.web.param;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.Data;

/**
 * 用户从购物车下单命令: 购物车中选中的购物项成为订单项
 */
@ApiModel(description = "用户从购物车下单命令: 购物车中选中的购物项成为订单项")
@Data
public class UserOrderCreateFromCartCommand {

    @ApiModelProperty(value = "描述")
    private String description;

    @ApiModelProperty(value = "备注")
    private String remark;
}
