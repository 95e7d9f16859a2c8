/*
 * Routed by adminId. Admin writes newMobile to both the mobile field and the account's
 * loginAccount, and keeps the password and salt.
 */
package com.yn.channel.admin.api.command;

import lombok.Data;

import org.axonframework.commandhandling.TargetAggregateIdentifier;
import org.hibernate.validator.constraints.NotBlank;

/**
 * 修改管理员手机号
 */
@Data
public class AdminUpdateMobileCommand {

    @TargetAggregateIdentifier
    private String adminId;

    @NotBlank
    private String newMobile;

    @NotBlank
    private String newSmsCode;

    @NotBlank
    private String oldSmsCode;
}
