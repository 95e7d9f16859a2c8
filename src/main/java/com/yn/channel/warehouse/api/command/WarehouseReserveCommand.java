/*
 * Command to hold stock in one warehouse for an order. The all-arguments constructor takes the
 * warehouse id, the order id and the per-SKU quantities, in that order.
 */
package com.yn.channel.warehouse.api.command;

import com.yn.channel.warehouse.api.value.Inventory;

import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.axonframework.commandhandling.TargetAggregateIdentifier;

/**
 * 为订单预留库存
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class WarehouseReserveCommand {

    @TargetAggregateIdentifier
    private String id;

    /** 订单id */
    private String orderId;

    /** 预留的数量 */
    private Set<Inventory> inventories;
}
