package com.yn.channel.user.api.value;

import lombok.Data;

/**
 * 用户的登录账户: 账号为手机号, 密码为 md5(md5(明文) + 盐)
 */
@Data
public class UserAccount {

    private String account;

    private String password;

    private String passwordSalt;
}
