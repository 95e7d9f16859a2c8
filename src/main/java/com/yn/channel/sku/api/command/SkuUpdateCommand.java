/*
 * Request to change a SKU's barcode, code, SPU or name, which Sku copies into a SkuUpdatedEvent
 * without reading its current state.
 */
package com.yn.channel.sku.api.command;

import lombok.Data;

import org.axonframework.commandhandling.TargetAggregateIdentifier;
import org.hibernate.validator.constraints.NotBlank;

/**
 * 更新SKU
 */
@Data
public class SkuUpdateCommand {

    @NotBlank
    @TargetAggregateIdentifier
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
