package com.yn.channel.category.api.event;

import lombok.Data;

/**
 * 分类已更新
 */
@Data
public class CategoryUpdatedEvent {

    private String id;

    /** 名称 */
    private String name;

    /** 来源分类id: 供应商的分类, 店铺副本则为渠道的分类 */
    private String supplierCategoryId;
}
