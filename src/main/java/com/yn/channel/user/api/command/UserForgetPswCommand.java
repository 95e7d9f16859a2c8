/*
 * Command to set a new password for the account with this mobile, given an SMS code.
 */
package com.yn.channel.user.api.command;

import lombok.Data;

import org.hibernate.validator.constraints.NotBlank;

/**
 * 忘记密码: 凭手机验证码设新密码
 */
@Data
public class UserForgetPswCommand {

    @NotBlank
    private String mobile;

    @NotBlank
    private String smsCode;

    @NotBlank
    private String password;
}
