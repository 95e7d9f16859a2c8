/*
 * Holds the login account and password for an admin login, both required to be non-blank.
 */
package com.yn.channel.admin.api.command;

import lombok.Data;

import org.hibernate.validator.constraints.NotBlank;

/**
 * 管理员登录
 */
@Data
public class AdminLoginCommand {

    @NotBlank
    private String loginAccount;

    @NotBlank
    private String password;
}
