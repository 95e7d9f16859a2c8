/*
 * Event for a stored file: the descriptive fields plus its content type, creation date, size and
 * URL.
 */
package com.yn.channel.file.api.event;

import java.util.Date;
import java.util.List;

import lombok.Data;

/**
 * 文件已创建
 */
@Data
public class FileCreatedEvent {

    private String id;

    private String name;

    private String path;

    private List<String> scopes;

    private List<String> groups;

    private List<String> tags;

    private String remark;

    private String contentType;

    private Date createdDate;

    private Long size;

    private String url;
}
