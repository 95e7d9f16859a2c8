/*
 * Records removal of a menu; Menu marks itself deleted on sourcing it.
 */
package com.yn.channel.menu.api.event;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 菜单已删除
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class MenuRemovedEvent {

    private String id;
}
