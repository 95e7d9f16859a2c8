/*
 * MongoDB read-model document for one SKU's stock in a channel or shop warehouse.
 */
package com.yn.channel.query.entry;

import com.yn.channel.query.entry.base.BaseEntry;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 渠道或店铺仓库中一个SKU的库存
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Document
public class ChannelInventoryEntry extends BaseEntry {

    @Id
    private String id;

    /** 仓库名 */
    private String shopName;

    private String spuCode;

    /**
     * Stock count for this entry.
     */
    private Integer quantity;
}
