package com.yn.channel.query.value;

/**
 * 入库单状态
 */
public enum InputRecordStatus {
    /** 未完成 */
    HAVE_NOT_DONE,
    /** 已完成 */
    DONE
}
