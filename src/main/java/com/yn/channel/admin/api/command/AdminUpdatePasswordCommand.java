/*
 * Admin hashes password with the existing account salt, so the salt stays the same across password
 * changes and other fields are kept.
 */
package com.yn.channel.admin.api.command;

import lombok.Data;

import org.axonframework.commandhandling.TargetAggregateIdentifier;
import org.hibernate.validator.constraints.NotBlank;

/**
 * 设置管理员密码
 */
@Data
public class AdminUpdatePasswordCommand {

    @NotBlank
    @TargetAggregateIdentifier
    private String adminId;

    @NotBlank
    private String password;
}
