/*
 * Routed by id. Category copies it field by field into the update event, so the parent supId
 * cannot be changed here.
 */
package com.yn.channel.category.api.command;

import lombok.Data;

import org.axonframework.commandhandling.TargetAggregateIdentifier;
import org.hibernate.validator.constraints.NotBlank;

/**
 * 更新分类
 */
@Data
public class CategoryUpdateCommand {

    @NotBlank
    @TargetAggregateIdentifier
    private String id;

    /** 名称 */
    private String name;

    /** 来源分类id: 供应商的分类, 店铺副本则为渠道的分类 */
    private String supplierCategoryId;
}
