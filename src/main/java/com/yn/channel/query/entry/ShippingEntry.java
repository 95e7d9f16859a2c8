/*
 * Shipping read model stored as a MongoDB document, linking an order by id and order number to the
 * outgoing warehouse, carrier, tracking number, remark and shipped items. Equality covers every
 * field here plus the tenant, channel and shop fields inherited from BaseEntry.
 */
package com.yn.channel.query.entry;

import com.yn.channel.query.entry.base.BaseEntry;
import com.yn.channel.shipping.api.value.ShippingItem;

import java.util.Date;
import java.util.Set;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 发货
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Document
public class ShippingEntry extends BaseEntry {

    /**
     * Mapped to the document's _id, so lookups through ShippingEntryRepository by String key use
     * this value.
     */
    @Id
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
