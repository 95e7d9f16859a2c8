package com.yn.channel.announcement.api.value;

/**
 * 公告状态
 */
public enum Status {
    /** 已发布 */
    PUBLISHED,
    /** 未发布 */
    UNPUBLISHED
}
