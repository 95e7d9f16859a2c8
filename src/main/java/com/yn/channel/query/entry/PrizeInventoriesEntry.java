/*
 * MongoDB read-model document for one prize's stock in one warehouse.
 */
package com.yn.channel.query.entry;

import com.yn.channel.query.entry.base.BaseEntry;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 仓库中一个奖品的库存
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Document
public class PrizeInventoriesEntry extends BaseEntry {

    @Id
    private String id;

    private String warehouseId;

    /**
     * Prize this stock belongs to; name and img are stored with it.
     */
    private String prizeId;

    private String name;

    /** 图片 */
    private String img;

    /**
     * Stock count, with lastModified recording the latest change.
     */
    private Integer quantities;

    private Date lastModified;
}
