/*
 * Unpersisted view of one SPU with its SKUs and its SPU inventories keyed by warehouse id.
 */
package com.yn.channel.query.entry;

import java.util.Map;

import lombok.Data;

/**
 * 一个SPU在渠道和各店铺仓库中的库存分布
 */
@Data
public class SpuDistributionEntry {

    private String spuCode;

    private SpuWithSkusEntry spu;

    /** 各仓库的SPU库存, 以仓库id为键 */
    private Map<String, SpuInventoryEntry> spuInventoryMap;
}
