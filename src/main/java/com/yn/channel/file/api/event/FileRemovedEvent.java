/*
 * Event holding only the id of a deleted file.
 */
package com.yn.channel.file.api.event;

import lombok.Data;

/**
 * 文件已删除
 */
@Data
public class FileRemovedEvent {

    private String id;
}
