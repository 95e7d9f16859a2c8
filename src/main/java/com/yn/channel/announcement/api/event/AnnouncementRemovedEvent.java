/*
 * Carries the removed announcement's id. Its handler marks the aggregate deleted.
 */
package com.yn.channel.announcement.api.event;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 公告已删除
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class AnnouncementRemovedEvent {

    private String id;
}
