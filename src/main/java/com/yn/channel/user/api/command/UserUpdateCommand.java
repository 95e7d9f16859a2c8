/*
 * Command merged over the user's current data. A null name or head portrait keeps the stored
 * value.
 */
package com.yn.channel.user.api.command;

import lombok.Data;

import org.axonframework.commandhandling.TargetAggregateIdentifier;
import org.hibernate.validator.constraints.NotBlank;

/**
 * 更新用户, 为空的属性保持不变
 */
@Data
public class UserUpdateCommand {

    @NotBlank
    @TargetAggregateIdentifier
    private String id;

    private String name;

    private String headPortrait;
}
