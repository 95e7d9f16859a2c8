/*
 * MongoDB read-model document for a warehouse receipt. It records the transfer type, status and
 * the times it was created and finished. For stock distributed or moved between warehouses, it
 * links to the matching dispatch record, and it holds quantities per SPU.
 */
package com.yn.channel.query.entry;

import com.yn.channel.query.entry.base.BaseEntry;
import com.yn.channel.query.value.InputRecordStatus;
import com.yn.channel.query.value.SpuInventoryInfo;
import com.yn.channel.warehouse.api.value.TransferType;

import java.util.Date;
import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 入库单
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Document
public class InputRecordEntry extends BaseEntry {

    @Id
    private String id;

    /**
     * Warehouse that receives the goods.
     */
    private String warehouseId;

    /** 编号 */
    private String bn;

    /**
     * Transfer type from the warehouse API; distribution and transfer receipts also set
     * outputRecordId.
     */
    private TransferType type;

    private InputRecordStatus status;

    private Date created;

    /**
     * Time the receipt was finished.
     */
    private Date finished;

    /**
     * Order this receipt belongs to; orderSn is its order number.
     */
    private String orderId;

    /** 出库单id (铺货、调货入库) */
    private String outputRecordId;

    private String orderSn;

    /** 各SPU的数量, 以SPU编码为键 */
    private Map<String, SpuInventoryInfo> spuInventoryMap;
}
