/*
 * Input for creating an announcement. A blank id gets a generated UUID, and status PUBLISHED sets
 * the publish time to the creation time.
 */
package com.yn.channel.announcement.api.command;

import com.yn.channel.announcement.api.value.Status;

import lombok.Data;

import org.hibernate.validator.constraints.NotBlank;

/**
 * 创建公告
 */
@Data
public class AnnouncementCreateCommand {

    private String id;

    @NotBlank
    private String title;

    private String cover;

    private String tabloid;

    private String content;

    private String publisher;

    private Status status;
}
