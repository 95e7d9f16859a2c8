/*
 * SKU catalogue document holding barcode, SKU code, owning SPU code and name. SpuEntry.skuBarcodes
 * and SkuInventoryEntry refer to a SKU by its barcode, not by this id.
 */
package com.yn.channel.query.entry;

import com.yn.channel.query.entry.base.BaseEntry;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * SKU
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Document
public class SkuEntry extends BaseEntry {

    @Id
    private String id;

    /** 条码 */
    private String barcode;

    /** SKU编码 */
    private String code;

    /** 所属SPU编码 */
    private String spuCode;

    /** 名称 */
    private String name;
}
