/*
 * Request to change only a shipment's carrier, tracking number and remark; Shipping takes every
 * other field from its stored content.
 */
package com.yn.channel.shipping.api.command;

import lombok.Data;

import org.axonframework.commandhandling.TargetAggregateIdentifier;
import org.hibernate.validator.constraints.NotBlank;

/**
 * 更新发货
 */
@Data
public class ShippingUpdateCommand {

    @NotBlank
    @TargetAggregateIdentifier
    private String id;

    /** 物流公司 */
    private String company;

    /** 运单号 */
    private String trackingNo;

    /** 备注 */
    private String remark;
}
