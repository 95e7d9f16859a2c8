/*
 * Request to create an SPU identified by code, with its name, brand, category and the barcodes of
 * the SKUs it contains.
 */
package com.yn.channel.spu.api.command;

import java.util.Set;

import lombok.Data;

import org.hibernate.validator.constraints.NotBlank;

/**
 * 创建SPU
 */
@Data
public class SpuCreateCommand {

    /**
     * An optional id for the new SPU.
     */
    private String id;

    /** SPU编码 */
    @NotBlank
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
