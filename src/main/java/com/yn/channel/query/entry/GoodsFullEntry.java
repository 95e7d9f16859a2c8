/*
 * MongoDB read-model document that repeats every goods field and adds the channel's SPU and SKUs.
 * SKU data appears in several shapes: a set, a map keyed by barcode, and stock counts that are
 * filled in at read time rather than kept up to date in the stored document.
 */
package com.yn.channel.query.entry;

import com.yn.channel.goods.api.value.GoodsFrom;
import com.yn.channel.query.entry.base.BaseEntry;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;
import java.util.Set;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 商品完全体: 商品连同其SPU和SKU
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Document
public class GoodsFullEntry extends BaseEntry {

    /**
     * Equality also covers the base entry's fields.
     */
    @Id
    private String id;

    /** 商品编码 */
    private String code;

    /** SPU编码 */
    private String spuCode;

    /** 名称 */
    private String name;

    /** 标题 */
    private String title;

    /** 关键字 */
    private String keywords;

    /** 封面 */
    private String cover;

    /** 分类 */
    private String category;

    /** 品牌 */
    private String brand;

    /** 详情 */
    private String detail;

    /** 是否上架 */
    private Boolean onSale;

    /** 来源 */
    private GoodsFrom goodsFrom;

    /** 所含SKU的条码 */
    private Set<String> skuBarcodes;

    /** 各SKU现价, 以条码为键 */
    private Map<String, BigDecimal> skuCurrentPrice;

    /** 各SKU销量, 以条码为键 */
    private Map<String, Integer> skuSalesVolumes;

    /** 各SKU起订量, 以条码为键 */
    private Map<String, Integer> skuMoqs;

    /** 封面价格所取SKU的条码 */
    private String coverSkuBarcode;

    /** 总销量 */
    private Integer salesVolume;

    /** 封面价格: 封面SKU的现价 */
    private Double coverPrice;

    /** 创建时间 */
    private Date createTime;

    /** 渠道的SPU */
    private SpuEntry spu;

    /** 渠道的SKU */
    private Set<SkuEntry> skus;

    /** 渠道的SKU, 以条码为键 */
    private Map<String, SkuEntry> skuMap;

    /** 各SKU库存, 以条码为键: 读时填入 */
    private Map<String, Integer> skuStockQuantity;
}
