package com.yn.channel.query.entry;

import com.yn.channel.query.entry.base.BaseEntry;

import java.util.Set;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 分类树
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Document
public class CategoryTreeEntry extends BaseEntry {

    @Id
    private String id;

    /** 下级分类 */
    private Set<CategoryTreeEntry> subs;
}
