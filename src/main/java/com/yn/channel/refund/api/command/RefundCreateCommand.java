/*
 * Request to create a refund for an order, which Refund's constructor copies into a
 * RefundCreatedEvent.
 */
package com.yn.channel.refund.api.command;

import java.math.BigDecimal;

import lombok.Data;

import org.hibernate.validator.constraints.NotBlank;

/**
 * 创建退款
 */
@Data
public class RefundCreateCommand {

    /**
     * Optional; when it is blank, Refund generates a random UUID.
     */
    private String id;

    /** 订单id */
    @NotBlank
    private String orderId;

    /** 金额 */
    private BigDecimal amount;

    /** 原因 */
    private String description;

    /** 备注 */
    private String remark;
}
