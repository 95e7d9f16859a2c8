/*
 * Command that changes pay method, description and remark of the payment it targets; the aggregate
 * copies these fields over a copy of its current state.
 */
package com.yn.channel.payment.api.command;

import lombok.Data;

import org.axonframework.commandhandling.TargetAggregateIdentifier;
import org.hibernate.validator.constraints.NotBlank;

/**
 * 更新支付
 */
@Data
public class PaymentUpdateCommand {

    @NotBlank
    @TargetAggregateIdentifier
    private String id;

    /** 支付方式 */
    private String payMethod;

    /** 描述 */
    private String description;

    /** 备注 */
    private String remark;
}
