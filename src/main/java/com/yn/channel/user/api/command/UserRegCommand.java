/*
 * Command carrying a mobile number and a plain password to register a user.
 */
package com.yn.channel.user.api.command;

import lombok.Data;

import org.hibernate.validator.constraints.NotBlank;

/**
 * 用户注册
 */
@Data
public class UserRegCommand {

    @NotBlank
    private String mobile;

    @NotBlank
    private String password;
}
