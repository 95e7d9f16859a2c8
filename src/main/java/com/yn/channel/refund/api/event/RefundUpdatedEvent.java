/*
 * Event carrying a refund's changed fields as copied from RefundUpdateCommand; Refund keeps none
 * of them as state.
 */
package com.yn.channel.refund.api.event;

import java.math.BigDecimal;

import lombok.Data;

/**
 * 退款已更新
 */
@Data
public class RefundUpdatedEvent {

    private String id;

    /** 订单id */
    private String orderId;

    /** 金额 */
    private BigDecimal amount;

    /** 原因 */
    private String description;

    /** 备注 */
    private String remark;
}
