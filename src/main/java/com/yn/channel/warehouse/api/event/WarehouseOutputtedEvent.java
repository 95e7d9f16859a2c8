/*
 * Event for stock taken out. It carries both the quantities removed and the per-SKU stock left;
 * for example, taking 4 out of 15 held leaves a result of 11. It also carries the warehouse name,
 * links to an input receipt, target warehouse and order, and the time.
 */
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

    private String warehouseName;

    /** 各SKU出库的数量 */
    private Set<Inventory> inventories;

    /** 出库后这些SKU在仓库中的数量 */
    private Set<Inventory> resultInventories;

    private TransferType type;

    private String bn;

    private String inputBn;

    private String targetWarehouseId;

    private String orderId;

    private Date created;
}
