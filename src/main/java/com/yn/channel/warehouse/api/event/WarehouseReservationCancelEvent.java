/*
 * Event for a released order reservation, carrying the per-SKU available quantities after the
 * release.
 */
package com.yn.channel.warehouse.api.event;

import com.yn.channel.warehouse.api.value.Inventory;

import java.util.Set;

import lombok.Data;

/**
 * 已取消订单的库存预留
 */
@Data
public class WarehouseReservationCancelEvent {

    private String id;

    private String orderId;

    /** 取消后这些SKU的可用数量 */
    private Set<Inventory> resultInventories;
}
