/*
 * Carries the order's full state after an update or status change; the Order aggregate also keeps
 * an instance of it as its held state, and OrderStockHandler acts on CANCELLED.
 */
package com.yn.channel.order.api.event;

import com.yn.channel.order.api.value.OrderFrom;
import com.yn.channel.order.api.value.OrderItem;
import com.yn.channel.order.api.value.OrderStatus;
import com.yn.channel.order.api.value.OrderType;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import lombok.Data;

/**
 * 订单已更新: 带着订单的全部内容
 */
@Data
public class OrderUpdatedEvent {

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

    /**
     * Copied by reference between successive states, so they share one list.
     */
    private List<OrderItem> orderItems;

    /** 总额: 订单项小计之和加运费减减免 */
    private BigDecimal amount;

    /** 状态 */
    private OrderStatus status;

    /** 创建时间 */
    private Date created;
}
