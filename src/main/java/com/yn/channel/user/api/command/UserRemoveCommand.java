/*
 * Command to delete a user, routed to the User aggregate by its non-blank id.
 */
package com.yn.channel.user.api.command;

import lombok.Data;

import org.axonframework.commandhandling.TargetAggregateIdentifier;
import org.hibernate.validator.constraints.NotBlank;

/**
 * 删除用户
 */
@Data
public class UserRemoveCommand {

    @NotBlank
    @TargetAggregateIdentifier
    private String id;
}
