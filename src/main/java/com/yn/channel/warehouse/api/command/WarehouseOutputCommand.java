package com.yn.channel.warehouse.api.command;

import com.yn.channel.warehouse.api.value.Inventory;
import com.yn.channel.warehouse.api.value.TransferType;

import java.util.Set;

import lombok.Data;

import org.axonframework.commandhandling.TargetAggregateIdentifier;

/**
 * 出库
 */
@Data
public class WarehouseOutputCommand {

    @TargetAggregateIdentifier
    private String id;

    /** 订单id */
    private String orderId;

    /** 出库单号 */
    private String bn;

    /** 类型 */
    private TransferType type;

    /** 出库的数量 */
    private Set<Inventory> inventories;
}
