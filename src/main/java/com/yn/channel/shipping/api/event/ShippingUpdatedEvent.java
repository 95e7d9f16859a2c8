/*
 * Event carrying a shipment's complete content after an update, including fields the update cannot
 * change; Shipping also keeps one instance of it as its in-memory state.
 */
package com.yn.channel.shipping.api.event;

import com.yn.channel.shipping.api.value.ShippingItem;

import java.util.Date;
import java.util.Set;

import lombok.Data;

/**
 * 发货已更新: 带着发货的全部内容
 */
@Data
public class ShippingUpdatedEvent {

    private String id;

    /** 订单id */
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
    private Set<ShippingItem> shippingItems;

    /** 创建时间 */
    private Date created;
}
