/*
 * MongoDB read-model document for an order, with its items embedded and pay and shipping status
 * tracked beside the order status.
 */
package com.yn.channel.query.entry;

import com.yn.channel.order.api.value.OrderFrom;
import com.yn.channel.order.api.value.OrderItem;
import com.yn.channel.order.api.value.OrderStatus;
import com.yn.channel.order.api.value.OrderType;
import com.yn.channel.query.entry.base.BaseEntry;
import com.yn.channel.query.value.OrderPayStatus;
import com.yn.channel.query.value.OrderShippingStatus;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 订单
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Document
public class OrderEntry extends BaseEntry {

    /**
     * Equality also covers the base entry's fields.
     */
    @Id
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
    private List<OrderItem> orderItems;

    /** 总额: 订单项小计之和加运费减减免 */
    private BigDecimal amount;

    /** 状态 */
    private OrderStatus status;

    /** 创建时间 */
    private Date created;

    /** 支付状态 */
    private OrderPayStatus payStatus;

    /** 物流状态 */
    private OrderShippingStatus shippingStatus;
}
