/*
 * Request to change a refund's order, amount, reason or remark, which Refund copies property by
 * property into a RefundUpdatedEvent.
 */
package com.yn.channel.refund.api.command;

import java.math.BigDecimal;

import lombok.Data;

import org.axonframework.commandhandling.TargetAggregateIdentifier;
import org.hibernate.validator.constraints.NotBlank;

/**
 * 更新退款
 */
@Data
public class RefundUpdateCommand {

    /**
     * Axon uses this id to load the Refund that the update applies to.
     */
    @NotBlank
    @TargetAggregateIdentifier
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
