/*
 * Command to create a user. The id may be blank, and a blank password leaves the account with no
 * password hash.
 */
package com.yn.channel.user.api.command;

import lombok.Data;

import org.hibernate.validator.constraints.NotBlank;

/**
 * 创建用户
 */
@Data
public class UserCreateCommand {

    private String id;

    private String name;

    @NotBlank
    private String mobile;

    /** 明文密码, 可为空 */
    private String password;

    /** 头像 */
    private String headPortrait;
}
