/*
 * Command to make one address, chosen by id, the user's only default address.
 */
package com.yn.channel.user.api.command;

import lombok.Data;

import org.axonframework.commandhandling.TargetAggregateIdentifier;
import org.hibernate.validator.constraints.NotBlank;

/**
 * 设置默认收货地址
 */
@Data
public class UserAddressSetDefCommand {

    @TargetAggregateIdentifier
    private String userId;

    @NotBlank
    private String id;
}
