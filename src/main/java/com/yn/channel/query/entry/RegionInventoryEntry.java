/*
 * One row of the stock summary by province; a plain holder that is not stored as a document.
 */
package com.yn.channel.query.entry;

import lombok.Data;

/**
 * 按省份汇总的商品库存, id 为按数量的名次
 */
@Data
public class RegionInventoryEntry {

    /**
     * Rank by quantity, not a document key.
     */
    private Integer id;

    private String province;

    private String category;

    private String name;

    private String spuCode;

    private Integer quantity;

    /** 仓库名 */
    private String shopName;
}
