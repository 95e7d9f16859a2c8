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

    private Set<Inventory> inventories;

    private TransferType type;
}
