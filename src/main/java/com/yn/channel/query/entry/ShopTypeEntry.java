/*
 * Shop type document whose id and name carry not-blank constraints, enforced only where Bean
 * Validation runs; ShopEntry.shopType stores this id.
 */
package com.yn.channel.query.entry;

import com.yn.channel.query.entry.base.BaseEntry;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.hibernate.validator.constraints.NotBlank;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 商铺类型
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Document
public class ShopTypeEntry extends BaseEntry {

    @Id
    @NotBlank
    private String id;

    @NotBlank
    private String name;
}
