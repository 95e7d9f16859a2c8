/*
 * Request body for a shop ordering on behalf of a member. @Valid checks each item against
 * ShopOrderItem's rules, but a missing list passes, since only the Swagger annotation marks it
 * required.
 */
package com.yn.channel.web.param;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import javax.validation.Valid;

import lombok.Data;

/**
 * 店铺代会员下单命令
 */
@ApiModel(description = "店铺代会员下单命令")
@Data
public class ShopMemberOrderCreateCommand {

    @ApiModelProperty(value = "订单项", required = true)
    @Valid
    private List<ShopOrderItem> orderItems;

    @ApiModelProperty(value = "会员信息")
    private String memberInfo;
}
