package com.yn.channel.warehouse.api.event;

import com.yn.channel.warehouse.api.value.Inventory;

import java.util.Set;

import lombok.Data;

/**
 * 库存已为订单预留
 */
@Data
public class WarehouseReservedEvent {

    private String id;

    /** 订单id */
    private String orderId;

    /** 预留的数量 */
    private Set<Inventory> inventories;

    /** 预留后的可用数量 */
    private Set<Inventory> resultInventories;
}
