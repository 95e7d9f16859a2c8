/*
 * Names the admin aggregate to delete. Admin answers by applying AdminRemovedEvent and marking
 * itself deleted.
 */
package com.yn.channel.admin.api.command;

import lombok.Data;

import org.axonframework.commandhandling.TargetAggregateIdentifier;
import org.hibernate.validator.constraints.NotBlank;

/**
 * 删除管理员
 */
@Data
public class AdminRemoveCommand {

    @NotBlank
    @TargetAggregateIdentifier
    private String id;
}
