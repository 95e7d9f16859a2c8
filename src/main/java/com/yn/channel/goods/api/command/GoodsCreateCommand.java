/*
 * Command to create a goods item from an SPU code, with its listing text, sale state, source and
 * per-SKU price, sales and minimum-order maps. Goods copies every field into a GoodsCreatedEvent,
 * which also becomes its first current snapshot.
 */
package com.yn.channel.goods.api.command;

import com.yn.channel.goods.api.value.GoodsFrom;

import java.math.BigDecimal;
import java.util.Map;
import java.util.Set;

import lombok.Data;

import org.hibernate.validator.constraints.NotBlank;

/**
 * 创建商品
 */
@Data
public class GoodsCreateCommand {

    /**
     * Optional; Goods generates a random UUID when it is blank.
     */
    private String id;

    /** 商品编码 */
    private String code;

    /** SPU编码 */
    @NotBlank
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
}
