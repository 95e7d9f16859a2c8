/*
 * Event for stock received. It carries both the quantities added and the resulting per-SKU stock;
 * for example, adding 10 to 5 already held gives a result of 15. It also carries the warehouse
 * name, transfer links, order id and time.
 */
package com.yn.channel.warehouse.api.event;

import com.yn.channel.warehouse.api.value.Inventory;
import com.yn.channel.warehouse.api.value.TransferType;

import java.util.Date;
import java.util.Set;

import lombok.Data;

/**
 * 已入库
 */
@Data
public class WarehouseInputtedEvent {

    private String id;

    private String warehouseName;

    /** 各SKU入库的数量 */
    private Set<Inventory> inventories;

    /** 入库后这些SKU在仓库中的数量 */
    private Set<Inventory> resultInventories;

    private TransferType type;

    private String bn;

    private String outputRecordId;

    private String orderId;

    private Date created;
}
