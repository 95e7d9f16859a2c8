/*
 * Command to delete one delivery address, chosen by address id, from the User aggregate named by
 * userId.
 */
package com.yn.channel.user.api.command;

import lombok.Data;

import org.axonframework.commandhandling.TargetAggregateIdentifier;
import org.hibernate.validator.constraints.NotBlank;

/**
 * 删除收货地址
 */
@Data
public class UserAddressRemoveCommand {

    @TargetAggregateIdentifier
    private String userId;

    @NotBlank
    private String id;
}
