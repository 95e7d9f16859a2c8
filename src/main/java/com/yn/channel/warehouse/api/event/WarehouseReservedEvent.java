/*
 * Event for stock held for an order. It carries the quantities held and the per-SKU available
 * quantities left afterwards; for example, holding 2 of 10 available leaves 8.
 */
package com.yn.channel.warehouse.api.event;

import com.yn.channel.warehouse.api.value.Inventory;

import java.util.Set;

import lombok.Data;

/**
 * 已为订单预留库存
 */
@Data
public class WarehouseReservedEvent {

    private String id;

    private String orderId;

    /** 各SKU预留的数量 */
    private Set<Inventory> inventories;

    /** 预留后这些SKU的可用数量 */
    private Set<Inventory> resultInventories;
}
