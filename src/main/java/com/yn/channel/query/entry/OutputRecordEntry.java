/*
 * MongoDB read-model document for a warehouse dispatch. It records the transfer type, status and
 * the times it was created and finished. For stock distributed or moved between warehouses, it
 * links to the receipt in the target warehouse, and it holds quantities per SPU.
 */
package com.yn.channel.query.entry;

import com.yn.channel.query.entry.base.BaseEntry;
import com.yn.channel.query.value.OutputRecordStatus;
import com.yn.channel.query.value.SpuInventoryInfo;
import com.yn.channel.warehouse.api.value.TransferType;

import java.util.Date;
import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 出库单
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Document
public class OutputRecordEntry extends BaseEntry {

    @Id
    private String id;

    /**
     * Warehouse that ships the goods.
     */
    private String warehouseId;

    /** 编号 */
    private String bn;

    /**
     * Transfer type from the warehouse API; distribution and transfer dispatches also set
     * inputRecordId.
     */
    private TransferType type;

    private OutputRecordStatus status;

    private Date created;

    /**
     * Time the dispatch was finished.
     */
    private Date finished;

    /**
     * Order this dispatch belongs to.
     */
    private String orderId;

    /** 目的仓库的入库单id (铺货、调货出库) */
    private String inputRecordId;

    /** 各SPU的数量, 以SPU编码为键 */
    private Map<String, SpuInventoryInfo> spuInventoryMap;
}
