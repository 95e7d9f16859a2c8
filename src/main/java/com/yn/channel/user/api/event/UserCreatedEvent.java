/*
 * Event data for a new user, including the login account and creation time that the User aggregate
 * builds.
 */
package com.yn.channel.user.api.event;

import com.yn.channel.user.api.value.UserAccount;

import java.util.Date;

import lombok.Data;

/**
 * 用户已创建
 */
@Data
public class UserCreatedEvent {

    private String id;

    private String name;

    private String mobile;

    private String headPortrait;

    private UserAccount userAccount;

    private Date created;
}
