/*
 * Carries data for a new member; a blank id makes Member assign a random UUID.
 */
package com.yn.channel.member.api.command;

import lombok.Data;

import org.hibernate.validator.constraints.NotBlank;

/**
 * 创建会员
 */
@Data
public class MemberCreateCommand {

    private String id;

    private String name;

    @NotBlank
    private String mobile;
}
