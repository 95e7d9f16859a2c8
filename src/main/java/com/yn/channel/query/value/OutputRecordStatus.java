package com.yn.channel.query.value;

/**
 * 出库单状态
 */
public enum OutputRecordStatus {
    /** 未完成 */
    HAVE_NOT_DONE,
    /** 已完成 */
    DONE
}
