/*
 * Command replacing a file's descriptive data: name, path, scopes, groups, tags and remark.
 */
package com.yn.channel.file.api.command;

import java.util.List;

import lombok.Data;

import org.hibernate.validator.constraints.NotBlank;

/**
 * 更新文件的描述
 */
@Data
public class FileUpdateCommand {

    @NotBlank
    private String id;

    private String name;

    private String path;

    private List<String> scopes;

    private List<String> groups;

    private List<String> tags;

    private String remark;
}
