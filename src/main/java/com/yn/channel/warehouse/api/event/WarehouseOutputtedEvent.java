package com.yn.channel.warehouse.api.event;

import com.yn.channel.warehouse.api.value.Inventory;
import com.yn.channel.warehouse.api.value.TransferType;

import java.util.Date;
import java.util.Set;

import lombok.Data;

/**
 * 已出库
 */
@Data
public class WarehouseOutputtedEvent {

    private String id;

    /** 类型 */
    private TransferType type;

    /** 订单id */
    private String orderId;

    /** 出库单号 */
    private String bn;

    /** 出库的数量 */
    private Set<Inventory> inventories;

    /** 出库后的可用数量 */
    private Set<Inventory> resultInventories;

    /** 出库时间 */
    private Date created;
}
