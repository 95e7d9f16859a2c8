/*
 * Replaces an order's freight, offset, description and remark; the aggregate copies these over its
 * state, nulls included, and recomputes the total.
 */
package com.yn.channel.order.api.command;

import java.math.BigDecimal;

import lombok.Data;

import org.axonframework.commandhandling.TargetAggregateIdentifier;
import org.hibernate.validator.constraints.NotBlank;

/**
 * 更新订单
 */
@Data
public class OrderUpdateCommand {

    @NotBlank
    @TargetAggregateIdentifier
    private String id;

    /** 运费 */
    private BigDecimal freight;

    /** 减免 */
    private BigDecimal offsetAmount;

    /** 描述 */
    private String description;

    /** 备注 */
    private String remark;
}
