/*
 * Full field set after an update. publishTime is the previous value unless this update moved the
 * status to PUBLISHED.
 */
package com.yn.channel.announcement.api.event;

import com.yn.channel.announcement.api.value.Status;

import java.util.Date;

import lombok.Data;

/**
 * 公告已更新
 */
@Data
public class AnnouncementUpdatedEvent {

    private String id;

    private String title;

    private String cover;

    private String tabloid;

    private String content;

    private String publisher;

    private Status status;

    private Date publishTime;
}
