/*
 * Event holding only the id of a removed user.
 */
package com.yn.channel.user.api.event;

import lombok.Data;
import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;

/**
 * 用户已删除
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class UserRemovedEvent {

    private String id;
}
