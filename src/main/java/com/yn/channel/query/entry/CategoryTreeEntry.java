/*
 * MongoDB read-model document for a category tree: each top-level category embeds its children in
 * the same document.
 */
package com.yn.channel.query.entry;

import com.yn.channel.query.entry.base.BaseEntry;

import java.util.Set;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 分类树: 一级分类的文档, 二级分类在其 subs 中
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Document
public class CategoryTreeEntry extends BaseEntry {

    /**
     * Equality covers every field including subs and the base fields, so a change anywhere in a
     * child changes how it compares in the parent's set.
     */
    @Id
    private String id;

    /** 名称 */
    private String name;

    /** 上级分类id, 空为一级分类 */
    private String supId;

    /** 来源分类id: 供应商的分类, 店铺副本则为渠道的分类 */
    private String supplierCategoryId;

    /** 下级分类 */
    private Set<CategoryTreeEntry> subs;
}
