/*
 * One SKU quantity line of an input or output record, with the SPU and SKU entries embedded beside
 * their codes.
 */
package com.yn.channel.query.value;

import com.yn.channel.query.entry.SkuEntry;
import com.yn.channel.query.entry.SpuEntry;

import lombok.Data;

/**
 * 出入库单中一个SKU的数量
 */
@Data
public class SkuInventoryInfo {

    private String spuCode;

    /** 条码 */
    private String barcode;

    private Integer quantity;

    private SpuEntry spu;

    private SkuEntry sku;
}
