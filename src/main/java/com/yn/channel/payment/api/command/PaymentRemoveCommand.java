/*
 * Command that removes a payment; it carries only the id that routes it to one Payment aggregate.
 */
package com.yn.channel.payment.api.command;

import lombok.Data;

import org.axonframework.commandhandling.TargetAggregateIdentifier;
import org.hibernate.validator.constraints.NotBlank;

/**
 * 删除支付
 */
@Data
public class PaymentRemoveCommand {

    @NotBlank
    @TargetAggregateIdentifier
    private String id;
}
