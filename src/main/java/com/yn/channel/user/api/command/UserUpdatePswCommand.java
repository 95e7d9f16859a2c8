/*
 * Command to set a new password. The User handler hashes it with a fresh salt and keeps the
 * current account name.
 */
package com.yn.channel.user.api.command;

import lombok.Data;

import org.axonframework.commandhandling.TargetAggregateIdentifier;
import org.hibernate.validator.constraints.NotBlank;

/**
 * 修改密码
 */
@Data
public class UserUpdatePswCommand {

    @TargetAggregateIdentifier
    private String userId;

    @NotBlank
    private String smsCode;

    @NotBlank
    /** 新的明文密码 */
    private String password;
}
