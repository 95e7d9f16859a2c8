/*
 * Event data for a new SPU, filled from the create command. Spu gives it a random UUID id when the
 * command's id is blank.
 */
package com.yn.channel.spu.api.event;

import java.util.Set;

import lombok.Data;

/**
 * SPU已创建
 */
@Data
public class SpuCreatedEvent {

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
