/*
 * Input for creating an admin. A blank id is replaced by a generated UUID, and an empty channelId
 * is taken from the dispatch metadata instead.
 */
package com.yn.channel.admin.api.command;

import java.util.Set;

import lombok.Data;

import org.hibernate.validator.constraints.NotBlank;

/**
 * 创建管理员, 登录名为手机号; 供应商端须指定渠道
 */
@Data
public class AdminCreateCommand {

    private String id;

    @NotBlank
    private String name;

    @NotBlank
    private String mobile;

    @NotBlank
    private String password;

    private String channelId;

    private Set<String> roles;
}
