/*
 * Event recording a new SKU, whose id is always set because Sku generates one when the command
 * leaves it blank.
 */
package com.yn.channel.sku.api.event;

import lombok.Data;

/**
 * SKU已创建
 */
@Data
public class SkuCreatedEvent {

    private String id;

    /** 条码 */
    private String barcode;

    /** SKU编码 */
    private String code;

    /** 所属SPU编码 */
    private String spuCode;

    /** 名称 */
    private String name;
}
