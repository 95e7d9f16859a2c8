/*
 * Command to make one invoice, chosen by id, the user's only default invoice.
 */
package com.yn.channel.user.api.command;

import lombok.Data;

import org.axonframework.commandhandling.TargetAggregateIdentifier;
import org.hibernate.validator.constraints.NotBlank;

/**
 * 设置默认发票
 */
@Data
public class UserInvoiceSetDefCommand {

    @TargetAggregateIdentifier
    private String userId;

    @NotBlank
    private String id;
}
