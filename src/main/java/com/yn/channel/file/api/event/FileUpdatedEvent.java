/*
 * Event carrying a file's changed descriptive fields by id.
 */
package com.yn.channel.file.api.event;

import java.util.List;

import lombok.Data;

/**
 * 文件已更新
 */
@Data
public class FileUpdatedEvent {

    private String id;

    private String name;

    private String path;

    private List<String> scopes;

    private List<String> groups;

    private List<String> tags;

    private String remark;
}
