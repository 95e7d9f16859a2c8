/*
 * Carries data for a new menu; name must be non-blank, and a blank id gets a UUID.
 */
package com.yn.channel.menu.api.command;

import lombok.Data;

import org.hibernate.validator.constraints.NotBlank;

/**
 * 创建菜单
 */
@Data
public class MenuCreateCommand {

    private String id;

    @NotBlank
    private String name;

    private String uri;

    private String image;
}
