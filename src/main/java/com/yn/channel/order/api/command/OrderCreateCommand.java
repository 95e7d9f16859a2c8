/*
 * Carries a new order's data; the Order aggregate adds item subtotals, total, status and created
 * time, and @Valid makes validation check each OrderItem's own constraints.
 */
package com.yn.channel.order.api.command;

import com.yn.channel.order.api.value.OrderFrom;
import com.yn.channel.order.api.value.OrderItem;
import com.yn.channel.order.api.value.OrderType;

import java.math.BigDecimal;
import java.util.List;

import javax.validation.Valid;

import lombok.Data;

/**
 * 创建订单
 */
@Data
public class OrderCreateCommand {

    /**
     * Optional; a blank id makes the aggregate assign a random UUID.
     */
    private String id;

    /** 订单号 */
    private String sn;

    /** 下单用户 */
    private String userId;

    /** 类型 */
    private OrderType type;

    /** 来源 */
    private OrderFrom orderFrom;

    /** 出货仓库 */
    private String warehouseId;

    /** 运费 */
    private BigDecimal freight;

    /** 减免 */
    private BigDecimal offsetAmount;

    /** 描述 */
    private String description;

    /** 备注 */
    private String remark;

    /** 会员信息(店铺代会员下单) */
    private String memberInfo;

    /** 订单项 */
    @Valid
    private List<OrderItem> orderItems;
}
