/*
 * Command to release the stock held for one order in one warehouse. The all-arguments constructor
 * takes the warehouse id, then the order id.
 */
package com.yn.channel.warehouse.api.command;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.axonframework.commandhandling.TargetAggregateIdentifier;

/**
 * 取消订单的库存预留
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class WarehouseReservationCancelCommand {

    @TargetAggregateIdentifier
    private String id;

    /** 订单id */
    private String orderId;
}
