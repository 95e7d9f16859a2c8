/*
 * Carries the brand's new name and supplier brand id after an update.
 */
package com.yn.channel.brand.api.event;

import lombok.Data;

/**
 * 品牌已更新
 */
@Data
public class BrandUpdatedEvent {

    private String id;

    /** 名称 */
    private String name;

    /** 供应商的品牌id */
    private String supplierBrandId;
}
