/*
 * Request to add or replace one payment account on the shop chosen by shopId.
 */
package com.yn.channel.shop.api.command;

import lombok.Data;

import org.axonframework.commandhandling.TargetAggregateIdentifier;
import org.hibernate.validator.constraints.NotBlank;

/**
 * 保存商铺收款账户: id 为空时新建, 否则替换同 id 的账户
 */
@Data
public class ShopPaymentAccountSaveCommand {

    @TargetAggregateIdentifier
    private String shopId;

    /** 收款账户 id */
    private String id;

    /**
     * Required together with accountNo; bankName may stay null.
     */
    @NotBlank
    private String accountName;

    @NotBlank
    private String accountNo;

    private String bankName;
}
