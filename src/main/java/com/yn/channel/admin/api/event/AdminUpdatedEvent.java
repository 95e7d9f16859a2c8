/*
 * Full admin snapshot emitted on every change. Admin keeps the latest one as its current state and
 * builds the next one from it.
 */
package com.yn.channel.admin.api.event;

import com.yn.channel.admin.api.value.Account;

import java.util.Set;

import lombok.Data;

/**
 * 管理员已更新, 带管理员的全部资料
 */
@Data
public class AdminUpdatedEvent {

    private String id;

    private String name;

    private String mobile;

    private Account account;

    private Set<String> roles;

    private String lastLoginToken;
}
