/*
 * Groups the SkuInventoryInfo lines of one SPU in an input or output record.
 */
package com.yn.channel.query.value;

import com.yn.channel.query.entry.SpuEntry;

import java.util.Set;

import lombok.Data;

/**
 * 出入库单中一个SPU的各SKU数量
 */
@Data
public class SpuInventoryInfo {

    private String spuCode;

    private SpuEntry spu;

    private Set<SkuInventoryInfo> inventories;
}
