/*
 * Warehouse document holding stock per SKU barcode, stock reserved per order id and prize stock
 * per prize id, with a check that stock covers a multiple of a requested set. The first two maps
 * start empty. prizeInventories has no initializer and is null until assigned.
 */
package com.yn.channel.query.entry;

import com.yn.channel.query.entry.base.BaseEntry;
import com.yn.channel.warehouse.api.value.Inventory;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 仓库
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Document
public class WarehouseEntry extends BaseEntry {

    @Id
    private String id;

    private String name;

    private String description;

    /** 各SKU库存, 以条码为键 */
    private Map<String, Inventory> inventories = new HashMap<>();

    /** 为订单预留的库存, 以订单id为键 */
    private Map<String, Set<Inventory>> reservedInventories = new HashMap<>();

    /** 奖品库存, 以奖品id为键 */
    private Map<String, Integer> prizeInventories;

    /**
     * 每个SKU的库存是否够 multiple 份 inventories
     */
    public Boolean checkMultiplyInventories(Set<Inventory> inventories, int multiple) {
        // Checks each requested line against this warehouse's own inventories map, not the
        // parameter of the same name.
        for (Inventory inventory : inventories) {
            Inventory stock = this.inventories.get(inventory.getBarcode());
            // Fails on a barcode with no stock entry or available quantity below requested times
            // multiple; requesting 3 with multiple 4 needs at least 12, so stock 11 returns false;
            // reserved stock is not subtracted.
            if (stock == null || stock.getQuantity() < inventory.getQuantity() * multiple) {
                return false;
            }
        }
        // Reached when every line passes, including the case of an empty request set.
        return true;
    }
}
