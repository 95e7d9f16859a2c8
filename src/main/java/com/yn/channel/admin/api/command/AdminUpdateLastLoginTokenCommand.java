/*
 * Routed by adminId. Admin copies its current state and replaces only lastLoginToken with this
 * value.
 */
package com.yn.channel.admin.api.command;

import lombok.Data;

import org.axonframework.commandhandling.TargetAggregateIdentifier;

/**
 * 记下管理员最近一次登录的 token
 */
@Data
public class AdminUpdateLastLoginTokenCommand {

    @TargetAggregateIdentifier
    private String adminId;

    private String lastLoginToken;
}
