/*
 * Stock of one SPU in one warehouse: the per-SKU inventory entries plus a
 * barcode-to-available-quantity map that init() builds from them.
 */
package com.yn.channel.query.entry;

import com.yn.channel.query.entry.base.BaseEntry;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 仓库中一个SPU的库存
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Document
public class SpuInventoryEntry extends BaseEntry {

    @Id
    private String id;

    private String warehouseId;

    /** SPU编码 */
    private String spuCode;

    private SpuEntry spu;

    /** 各SKU的库存 */
    private Set<SkuInventoryEntry> inventories;

    /** 各SKU数量, 以条码为键 */
    private Map<String, Integer> quantities;

    /**
     * 由各SKU的库存算出各SKU数量
     */
    public void init() {
        // init needs inventories set first, since a null set throws NullPointerException; the map
        // is replaced on each call, so barcodes no longer in inventories drop out.
        quantities = new HashMap<>();
        // Only available quantity is copied, not reserved or in-transit counts; entries A=5 and
        // B=0 give {A=5, B=0}, and if two entries share a barcode the one iterated last wins.
        inventories.forEach(inventory -> quantities.put(inventory.getBarcode(), inventory.getQuantity()));
    }
}
