/*
 * Command to change a user's mobile. The User handler copies newMobile into both the mobile field
 * and the login account.
 */
package com.yn.channel.user.api.command;

import lombok.Data;

import org.axonframework.commandhandling.TargetAggregateIdentifier;
import org.hibernate.validator.constraints.NotBlank;

/**
 * 修改手机号, 新旧手机号都要验证码
 */
@Data
public class UserUpdateMobileCommand {

    @TargetAggregateIdentifier
    private String userId;

    @NotBlank
    private String newMobile;

    @NotBlank
    private String newSmsCode;

    @NotBlank
    private String oldSmsCode;
}
