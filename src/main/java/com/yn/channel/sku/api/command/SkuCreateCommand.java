/*
 * Request to create a SKU identified by barcode, which Sku copies into a SkuCreatedEvent.
 */
package com.yn.channel.sku.api.command;

import lombok.Data;

import org.hibernate.validator.constraints.NotBlank;

/**
 * 创建SKU
 */
@Data
public class SkuCreateCommand {

    /**
     * When it is blank, Sku generates a UUID.
     */
    private String id;

    /** 条码 */
    @NotBlank
    private String barcode;

    /** SKU编码 */
    private String code;

    /** 所属SPU编码 */
    private String spuCode;

    /** 名称 */
    private String name;
}
