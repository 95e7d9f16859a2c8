/*
 * Carries a menu's id, name, uri and image as copied from the update command.
 */
package com.yn.channel.menu.api.event;

import lombok.Data;

/**
 * 菜单已更新
 */
@Data
public class MenuUpdatedEvent {

    private String id;

    private String name;

    private String uri;

    private String image;
}
