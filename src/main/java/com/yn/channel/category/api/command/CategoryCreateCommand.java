/*
 * Input for creating a category. A blank id makes the Category aggregate generate a random UUID.
 */
package com.yn.channel.category.api.command;

import lombok.Data;

import org.hibernate.validator.constraints.NotBlank;

/**
 * 创建分类
 */
@Data
public class CategoryCreateCommand {

    private String id;

    /** 名称 */
    @NotBlank
    private String name;

    /** 上级分类id, 空为一级分类 */
    private String supId;

    /** 来源分类id: 供应商的分类, 店铺副本则为渠道的分类 */
    private String supplierCategoryId;
}
