/*
 * MongoDB read-model document for one stock movement of a single SKU in one warehouse, with the
 * warehouse name stored alongside its id.
 */
package com.yn.channel.query.entry;

import com.yn.channel.query.entry.base.BaseEntry;
import com.yn.channel.warehouse.api.value.TransferType;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 库存流水: 一个SKU的一次变动
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Document
public class InventoryLogEntry extends BaseEntry {

    @Id
    private String id;

    /**
     * The name below is stored alongside the id so log views need no lookup.
     */
    private String warehouseId;

    private String warehouseName;

    private String spuCode;

    /** 条码 */
    private String barcode;

    /** 变动数量 */
    private Integer quantity;

    /**
     * Transfer type from the warehouse API that caused this movement.
     */
    private TransferType type;

    private Date created;
}
