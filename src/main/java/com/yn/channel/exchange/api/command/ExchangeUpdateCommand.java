/*
 * Command carrying new order, reason and remark values for the exchange with this id.
 */
package com.yn.channel.exchange.api.command;

import lombok.Data;

import org.axonframework.commandhandling.TargetAggregateIdentifier;
import org.hibernate.validator.constraints.NotBlank;

/**
 * 更新换货
 */
@Data
public class ExchangeUpdateCommand {

    @NotBlank
    @TargetAggregateIdentifier
    private String id;

    /** 订单id */
    private String orderId;

    /** 原因 */
    private String description;

    /** 备注 */
    private String remark;
}
