/*
 * Routed by id. Every field is copied into the update event, so null fields are published as null,
 * and publishTime is stamped only on a move to PUBLISHED.
 */
package com.yn.channel.announcement.api.command;

import com.yn.channel.announcement.api.value.Status;

import lombok.Data;

import org.axonframework.commandhandling.TargetAggregateIdentifier;
import org.hibernate.validator.constraints.NotBlank;

/**
 * 更新公告
 */
@Data
public class AnnouncementUpdateCommand {

    @NotBlank
    @TargetAggregateIdentifier
    private String id;

    private String title;

    private String cover;

    private String tabloid;

    private String content;

    private String publisher;

    private Status status;
}
