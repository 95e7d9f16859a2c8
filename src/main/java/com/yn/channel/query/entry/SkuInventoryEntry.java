package com.yn.channel.query.entry;

import com.yn.channel.query.entry.base.BaseEntry;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 仓库中一个SKU的库存
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Document
public class SkuInventoryEntry extends BaseEntry {

    @Id
    private String id;

    /** 仓库id */
    private String warehouseId;

    /** 条码 */
    private String barcode;

    /** 可用数量 */
    private Integer quantity;
}
