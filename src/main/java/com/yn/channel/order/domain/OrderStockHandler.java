/*
 * Reacts to order events by sending warehouse commands: a created order with a warehouse and items
 * asks that warehouse to reserve the items' stock under the order id, and an updated order whose
 * status is CANCELLED asks it to cancel that reservation. Each command carries the triggering
 * event's metadata.
 */
package com.yn.channel.order.domain;

import com.yn.channel.infrastructure.gateway.MetaDataGateway;
import com.yn.channel.order.api.event.OrderCreatedEvent;
import com.yn.channel.order.api.event.OrderUpdatedEvent;
import com.yn.channel.order.api.value.OrderItem;
import com.yn.channel.order.api.value.OrderStatus;
import com.yn.channel.warehouse.api.command.WarehouseReservationCancelCommand;
import com.yn.channel.warehouse.api.command.WarehouseReserveCommand;
import com.yn.channel.warehouse.api.value.Inventory;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.axonframework.eventhandling.EventHandler;
import org.axonframework.messaging.MetaData;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 订单与仓库: 新订单在其出货仓库预留订单项的库存, 订单取消时取消预留; 发货时的销售出库用掉预留
 */
@Component
public class OrderStockHandler {

    @Autowired
    MetaDataGateway commandGateway;

    @EventHandler
    public void on(OrderCreatedEvent event, MetaData metaData) throws InterruptedException {
        // The Order aggregate sets a list even when there are no items, so isEmpty does not meet
        // null for its events.
        if (StringUtils.isBlank(event.getWarehouseId()) || event.getOrderItems().isEmpty()) {
            return;
        }
        Set<Inventory> inventories = new HashSet<>();
        for (OrderItem item : event.getOrderItems()) {
            Inventory inventory = new Inventory();
            inventory.setBarcode(item.getBarcode());
            inventory.setSpuCode(item.getSpuCode());
            inventory.setQuantity(item.getQuantity());
            inventories.add(inventory);
        }
        commandGateway.sendAndWait(new WarehouseReserveCommand(event.getWarehouseId(), event.getId(), inventories), metaData);
    }

    @EventHandler
    public void on(OrderUpdatedEvent event, MetaData metaData) throws InterruptedException {
        if (OrderStatus.CANCELLED.equals(event.getStatus()) && StringUtils.isNotBlank(event.getWarehouseId())) {
            // Any updated event still CANCELLED qualifies, so a later update of a cancelled order
            // sends this again.
            commandGateway.sendAndWait(new WarehouseReservationCancelCommand(event.getWarehouseId(), event.getId()), metaData);
        }
    }
}
