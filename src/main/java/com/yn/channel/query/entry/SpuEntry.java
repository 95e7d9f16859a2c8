/*
 * SPU catalogue document holding code, name, brand, category and the barcodes of its SKUs.
 * SpuWithSkusEntry repeats these fields and adds the SkuEntry objects those barcodes name.
 */
package com.yn.channel.query.entry;

import com.yn.channel.query.entry.base.BaseEntry;

import java.util.Set;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * SPU
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Document
public class SpuEntry extends BaseEntry {

    @Id
    private String id;

    /** SPU编码 */
    private String code;

    /** 名称 */
    private String name;

    /** 品牌 */
    private String brand;

    /** 分类 */
    private String category;

    /** 所含SKU的条码 */
    private Set<String> skuBarcodes;
}
