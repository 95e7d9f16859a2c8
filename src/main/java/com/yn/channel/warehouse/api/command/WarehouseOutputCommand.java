/*
 * Command to take stock out of one warehouse. It carries per-SKU quantities, the transfer type and
 * the document number, plus optional links to an input receipt number, a target warehouse and an
 * order.
 */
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

    /** 各SKU出库的数量 */
    private Set<Inventory> inventories;

    private TransferType type;

    /** 出库单编号 */
    private String bn;

    /** 关联入库单编号 */
    private String inputBn;

    /** 出库目的仓库id */
    private String targetWarehouseId;

    /** 关联订单id */
    private String orderId;
}
