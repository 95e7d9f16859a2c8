/*
 * Event recording a new refund, carrying the command's fields plus the id and creation time that
 * Refund sets.
 */
package com.yn.channel.refund.api.event;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

/**
 * 退款已创建
 */
@Data
public class RefundCreatedEvent {

    /**
     * Always set, because Refund generates it when the command leaves it blank.
     */
    private String id;

    /** 订单id */
    private String orderId;

    /** 金额 */
    private BigDecimal amount;

    /** 原因 */
    private String description;

    /** 备注 */
    private String remark;

    /** 创建时间 */
    private Date created;
}
