/*
 * Carries a mobile number, a new password and an SMS code, all three required to be non-blank.
 */
package com.yn.channel.admin.api.command;

import lombok.Data;

import org.hibernate.validator.constraints.NotBlank;

/**
 * 管理员忘记密码(短信验证)
 */
@Data
public class AdminForgetPswCommand {

    @NotBlank
    private String mobile;

    @NotBlank
    private String password;

    @NotBlank
    private String smsCode;
}
