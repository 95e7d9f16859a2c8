/*
 * Request to drop one payment account from a shop; shopId routes the command and id picks the
 * account.
 */
package com.yn.channel.shop.api.command;

import lombok.Data;

import org.axonframework.commandhandling.TargetAggregateIdentifier;
import org.hibernate.validator.constraints.NotBlank;

/**
 * 删除商铺收款账户
 */
@Data
public class ShopPaymentAccountRemoveCommand {

    @TargetAggregateIdentifier
    private String shopId;

    @NotBlank
    /** 收款账户 id */
    private String id;
}
