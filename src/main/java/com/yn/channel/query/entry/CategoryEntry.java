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

    /** 上级分类 */
    private String supId;

    /** 复制来源的分类 */
    private String supplierCategoryId;
}
