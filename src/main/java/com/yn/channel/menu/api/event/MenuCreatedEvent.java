/*
 * Records a new menu, with its id filled in by Menu.
 */
package com.yn.channel.menu.api.event;

import lombok.Data;

/**
 * 菜单已创建
 */
@Data
public class MenuCreatedEvent {

    private String id;

    private String name;

    private String uri;

    private String image;
}
