/*
 * Requests removal of a menu, routed to that Menu aggregate by the non-blank id.
 */
package com.yn.channel.menu.api.command;

import lombok.Data;

import org.axonframework.commandhandling.TargetAggregateIdentifier;
import org.hibernate.validator.constraints.NotBlank;

/**
 * 删除菜单
 */
@Data
public class MenuRemoveCommand {

    @NotBlank
    @TargetAggregateIdentifier
    private String id;
}
