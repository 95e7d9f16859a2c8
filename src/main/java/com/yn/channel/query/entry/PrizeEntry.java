/*
 * MongoDB read-model document for a prize held by a channel or a shop.
 */
package com.yn.channel.query.entry;

import com.yn.channel.query.entry.base.BaseEntry;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 奖品; 店铺的奖品与渠道的奖品有同一个 prizeId
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Document
public class PrizeEntry extends BaseEntry {

    @Id
    private String id;

    /**
     * Shared by a shop's copy and the channel prize it comes from, while id is unique to each
     * document.
     */
    private String prizeId;

    private String name;

    /** 图片 */
    private String img;

    /**
     * Count for this entry.
     */
    private Integer quantity;
}
