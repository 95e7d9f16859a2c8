/*
 * Request to record a shipment for an order, with carrier, tracking number and at least one
 * validated item, which Shipping turns into a ShippingCreatedEvent.
 */
package com.yn.channel.shipping.api.command;

import com.yn.channel.shipping.api.value.ShippingItem;

import java.util.Set;

import javax.validation.Valid;

import lombok.Data;

import org.hibernate.validator.constraints.NotBlank;
import org.hibernate.validator.constraints.NotEmpty;

/**
 * 创建发货
 */
@Data
public class ShippingCreateCommand {

    /**
     * Optional; when it is blank, Shipping generates a UUID.
     */
    private String id;

    /** 订单id */
    @NotBlank
    private String orderId;

    /** 订单号 */
    private String orderSn;

    /** 出货仓库 */
    private String warehouseId;

    /** 物流公司 */
    private String company;

    /** 运单号 */
    private String trackingNo;

    /** 备注 */
    private String remark;

    /** 发货项 */
    @NotEmpty
    @Valid
    private Set<ShippingItem> shippingItems;
}
