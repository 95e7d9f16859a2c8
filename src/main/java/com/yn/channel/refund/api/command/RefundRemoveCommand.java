/*
 * Request to delete one refund, routed by its id to the Refund aggregate.
 */
package com.yn.channel.refund.api.command;

import lombok.Data;

import org.axonframework.commandhandling.TargetAggregateIdentifier;
import org.hibernate.validator.constraints.NotBlank;

/**
 * 删除退款
 */
@Data
public class RefundRemoveCommand {

    @NotBlank
    @TargetAggregateIdentifier
    private String id;
}
