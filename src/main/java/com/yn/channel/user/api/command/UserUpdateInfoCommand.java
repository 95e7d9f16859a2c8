/*
 * Command for users editing their own name or head portrait. It is routed by userId instead of id.
 */
package com.yn.channel.user.api.command;

import lombok.Data;

import org.axonframework.commandhandling.TargetAggregateIdentifier;

/**
 * 用户修改自己的基本信息, 为空的属性保持不变
 */
@Data
public class UserUpdateInfoCommand {

    @TargetAggregateIdentifier
    private String userId;

    private String name;

    private String headPortrait;
}
