/*
 * Command to delete one invoice title, chosen by its id, from the user named by userId.
 */
package com.yn.channel.user.api.command;

import lombok.Data;

import org.axonframework.commandhandling.TargetAggregateIdentifier;
import org.hibernate.validator.constraints.NotBlank;

/**
 * 删除发票
 */
@Data
public class UserInvoiceRemoveCommand {

    @TargetAggregateIdentifier
    private String userId;

    @NotBlank
    private String id;
}
