/*
 * Command that sets one payment's status, routed to the Payment aggregate by its id; status must
 * be non-null.
 */
package com.yn.channel.payment.api.command;

import com.yn.channel.payment.api.value.PaymentStatus;

import javax.validation.constraints.NotNull;

import lombok.Data;

import org.axonframework.commandhandling.TargetAggregateIdentifier;
import org.hibernate.validator.constraints.NotBlank;

/**
 * 更改支付状态
 */
@Data
public class PaymentStatusUpdateCommand {

    @NotBlank
    @TargetAggregateIdentifier
    private String id;

    /**
     * Moving to SUCC from any other status also makes the aggregate emit a paid event.
     */
    @NotNull
    private PaymentStatus status;
}
