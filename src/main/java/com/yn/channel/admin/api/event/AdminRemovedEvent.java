/*
 * Emitted with the removed admin's id. Its handler in Admin marks the aggregate deleted.
 */
package com.yn.channel.admin.api.event;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 管理员已删除
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class AdminRemovedEvent {

    private String id;
}
