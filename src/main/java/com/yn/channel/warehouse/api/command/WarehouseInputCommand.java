/*
 * Command to add stock to one warehouse. It carries per-SKU quantities, the transfer type and the
 * receipt number. For distributed or transferred stock, it also carries the id of the matching
 * output record.
 */
package com.yn.channel.warehouse.api.command;

import com.yn.channel.warehouse.api.value.Inventory;
import com.yn.channel.warehouse.api.value.TransferType;

import java.util.Set;

import lombok.Data;

import org.axonframework.commandhandling.TargetAggregateIdentifier;

/**
 * 入库
 */
@Data
public class WarehouseInputCommand {

    @TargetAggregateIdentifier
    private String id;

    /** 各SKU入库的数量 */
    private Set<Inventory> inventories;

    private TransferType type;

    /** 入库单编号 */
    private String bn;

    /** 关联出库单id (铺货、调货入库) */
    private String outputRecordId;
}
