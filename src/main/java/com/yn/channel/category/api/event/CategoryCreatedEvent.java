package com.yn.channel.category.api.event;

import lombok.Data;

/**
 * 分类已创建
 */
@Data
public class CategoryCreatedEvent {

    private String id;

    /** 名称 */
    private String name;

    /** 上级分类id, 空为一级分类 */
    private String supId;

    /** 来源分类id: 供应商的分类, 店铺副本则为渠道的分类 */
    private String supplierCategoryId;
}
