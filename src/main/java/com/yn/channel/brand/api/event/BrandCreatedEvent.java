/*
 * Emitted on creation. Brand records only the id from it.
 */
package com.yn.channel.brand.api.event;

import lombok.Data;

/**
 * 品牌已创建
 */
@Data
public class BrandCreatedEvent {

    private String id;

    /** 名称 */
    private String name;

    /** 供应商的品牌id */
    private String supplierBrandId;
}
