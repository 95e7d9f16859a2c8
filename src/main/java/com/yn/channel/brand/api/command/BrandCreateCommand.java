/*
 * Input for creating a brand. A blank id makes the Brand aggregate generate a random UUID.
 */
package com.yn.channel.brand.api.command;

import lombok.Data;

import org.hibernate.validator.constraints.NotBlank;

/**
 * 创建品牌
 */
@Data
public class BrandCreateCommand {

    private String id;

    /** 名称 */
    @NotBlank
    private String name;

    /** 供应商的品牌id */
    private String supplierBrandId;
}
