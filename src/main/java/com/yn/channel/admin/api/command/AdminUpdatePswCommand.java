/*
 * Carries an adminId, a new password and an SMS code. The password and smsCode must be non-blank.
 */
package com.yn.channel.admin.api.command;

import lombok.Data;

import org.hibernate.validator.constraints.NotBlank;

/**
 * 管理员修改密码(短信验证)
 */
@Data
public class AdminUpdatePswCommand {

    private String adminId;

    @NotBlank
    private String password;

    @NotBlank
    private String smsCode;
}
