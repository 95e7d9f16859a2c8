/*
 * Command carrying the mobile-number login account and the plain password for a login attempt.
 */
package com.yn.channel.user.api.command;

import lombok.Data;

import org.hibernate.validator.constraints.NotBlank;

/**
 * 用户登录
 */
@Data
public class UserLoginCommand {

    @NotBlank
    /** 手机号 */
    private String loginAccount;

    @NotBlank
    private String password;
}
