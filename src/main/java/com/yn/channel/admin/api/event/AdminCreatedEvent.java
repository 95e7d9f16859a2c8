/*
 * Emitted when an admin is created. account holds the salted password hash, and the admin's
 * channel travels in the event metadata.
 */
package com.yn.channel.admin.api.event;

import com.yn.channel.admin.api.value.Account;

import java.util.Set;

import lombok.Data;

/**
 * 管理员已创建
 */
@Data
public class AdminCreatedEvent {

    private String id;

    private String name;

    private String mobile;

    private Account account;

    private Set<String> roles;
}
