/*
 * Routed by id to a Category, which applies a removal event and marks itself deleted.
 */
package com.yn.channel.category.api.command;

import lombok.Data;

import org.axonframework.commandhandling.TargetAggregateIdentifier;
import org.hibernate.validator.constraints.NotBlank;

/**
 * 删除分类
 */
@Data
public class CategoryRemoveCommand {

    @NotBlank
    @TargetAggregateIdentifier
    private String id;
}
