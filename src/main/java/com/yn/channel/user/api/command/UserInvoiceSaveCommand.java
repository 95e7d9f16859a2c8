/*
 * Command to add or replace one invoice title. Setting isDefInvoice to true clears the default
 * flag on the user's other invoices.
 */
package com.yn.channel.user.api.command;

import lombok.Data;

import org.axonframework.commandhandling.TargetAggregateIdentifier;
import org.hibernate.validator.constraints.NotBlank;

/**
 * 保存发票: id 为空时新增, 否则替换同 id 的发票
 */
@Data
public class UserInvoiceSaveCommand {

    @TargetAggregateIdentifier
    private String userId;

    private String id;

    @NotBlank
    private String title;

    private String taxNo;

    private Boolean isDefInvoice;
}
