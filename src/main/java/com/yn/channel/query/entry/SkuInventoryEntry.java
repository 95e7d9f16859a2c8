/*
 * Stock of one SKU in one warehouse, split into available, order-reserved and in-transit
 * quantities, with the SPU and SKU entries embedded next to their codes.
 */
package com.yn.channel.query.entry;

import com.yn.channel.query.entry.base.BaseEntry;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 仓库中一个SKU的库存. 仓库id与条码确定一行, 相等也只比这两项 (SPU库存的集合以此替换旧的一行)
 */
@Data
@EqualsAndHashCode(callSuper = false, of = {"warehouseId", "barcode"})
@Document
public class SkuInventoryEntry extends BaseEntry {

    @Id
    private String id;

    // Equality uses only warehouseId and barcode, so in a Set an equal newer entry is not added
    // over the old one unless the old one is removed first; changing either field after insertion
    // breaks lookup.
    private String warehouseId;

    /** 条码 */
    private String barcode;

    private String spuCode;

    private SpuEntry spu;

    private SkuEntry sku;

    /** 可用数量 */
    private Integer quantity;

    /** 为订单预留的数量 */
    private Integer reservedQuantity;

    /** 铺货、调货在途的数量 */
    private Integer transitionalQuantity;
}
