/*
 * Carries replacement name, uri and image for an existing menu, routed by id; all are copied into
 * MenuUpdatedEvent as given.
 */
package com.yn.channel.menu.api.command;

import lombok.Data;

import org.axonframework.commandhandling.TargetAggregateIdentifier;
import org.hibernate.validator.constraints.NotBlank;

/**
 * 更新菜单
 */
@Data
public class MenuUpdateCommand {

    @NotBlank
    @TargetAggregateIdentifier
    private String id;

    @NotBlank
    private String name;

    private String uri;

    private String image;
}
