/*
 * Routed by id. Brand copies all its fields into the update event, so a name or supplierBrandId
 * left null is sent as null.
 */
package com.yn.channel.brand.api.command;

import lombok.Data;

import org.axonframework.commandhandling.TargetAggregateIdentifier;
import org.hibernate.validator.constraints.NotBlank;

/**
 * 更新品牌
 */
@Data
public class BrandUpdateCommand {

    @NotBlank
    @TargetAggregateIdentifier
    private String id;

    /** 名称 */
    private String name;

    /** 供应商的品牌id */
    private String supplierBrandId;
}
