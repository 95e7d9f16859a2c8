/*
 * Command naming the file to delete by its non-blank id.
 */
package com.yn.channel.file.api.command;

import lombok.Data;

import org.hibernate.validator.constraints.NotBlank;

/**
 * 删除文件
 */
@Data
public class FileRemoveCommand {

    @NotBlank
    private String id;
}
