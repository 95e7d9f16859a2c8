package com.yn.channel.warehouse.api.event;

import com.yn.channel.warehouse.api.value.Inventory;

import java.util.Set;

import lombok.Data;

/**
 * 订单的库存预留已取消
 */
@Data
public class WarehouseReservationCancelEvent {

    private String id;

    /** 订单id */
    private String orderId;

    /** 取消后的可用数量 */
    private Set<Inventory> resultInventories;
}
