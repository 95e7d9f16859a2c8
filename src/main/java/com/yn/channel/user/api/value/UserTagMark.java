package com.yn.channel.user.api.value;

/**
 * 用户标签的操作
 */
public enum UserTagMark {
    /** 保存标签 */
    SAVE,
    /** 删除标签 */
    DELETE
}
