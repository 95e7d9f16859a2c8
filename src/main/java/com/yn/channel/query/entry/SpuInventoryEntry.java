package com.yn.channel.query.entry;

import com.yn.channel.query.entry.base.BaseEntry;

import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 仓库中一个SPU的库存
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Document
public class SpuInventoryEntry extends BaseEntry {

    @Id
    private String id;

    /** SPU编码 */
    private String spuCode;

    /** 各SKU数量, 以条码为键 */
    private Map<String, Integer> quantities;
}
