/*
 * MongoDB read-model document for an uploaded file, with its storage url and tags for grouping.
 */
package com.yn.channel.query.entry;

import com.yn.channel.query.entry.base.BaseEntry;

import java.util.Date;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 上传的文件
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Document
public class FileEntry extends BaseEntry {

    @Id
    private String id;

    /**
     * Original file name, separate from the storage path and url.
     */
    private String name;

    /** 路径(图片管理用路径) */
    private String path;

    /** 业务领域 */
    private List<String> scopes;

    /** 分组 */
    private List<String> groups;

    /** 标签 */
    private List<String> tags;

    private String remark;

    private String contentType;

    /**
     * Time the record was created.
     */
    private Date createdDate;

    /**
     * Stored as a Long, so very large files fit.
     */
    private Long size;

    /** mvc、fastdfs 为相对地址, qiniu 为完整地址 */
    private String url;
}
