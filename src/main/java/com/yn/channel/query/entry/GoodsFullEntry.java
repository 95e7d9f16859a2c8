package com.yn.channel.query.entry;

import com.yn.channel.query.entry.base.BaseEntry;

import java.util.Set;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 商品完全体: 商品及其 SPU 和 SKU
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Document
public class GoodsFullEntry extends BaseEntry {

    @Id
    private String id;

    private SpuEntry spu;

    private Set<SkuEntry> skus;
}
