/*
 * Login name, salted password hash and the salt used to make that hash.
 */
package com.yn.channel.admin.api.value;

import lombok.Data;

/**
 * 管理员登录账号: 登录名、加盐的密码、盐
 */
@Data
public class Account {

    private String loginAccount;

    private String password;

    private String salt;
}
