/*
 * MongoDB read-model document for one category, kept flat with a link to its parent.
 */
package com.yn.channel.query.entry;

import com.yn.channel.query.entry.base.BaseEntry;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 分类
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Document
public class CategoryEntry extends BaseEntry {

    @Id
    private String id;

    /** 名称 */
    private String name;

    /** 上级分类id, 空为一级分类 */
    private String supId;

    /** 来源分类id: 供应商的分类, 店铺副本则为渠道的分类 */
    private String supplierCategoryId;
}
