/*
 * Command to add or replace one delivery address of the user named by userId. Setting isDefAddress
 * to true clears the default flag on the user's other addresses.
 */
package com.yn.channel.user.api.command;

import lombok.Data;

import org.axonframework.commandhandling.TargetAggregateIdentifier;
import org.hibernate.validator.constraints.NotBlank;

/**
 * 保存收货地址: id 为空时新增, 否则替换同 id 的地址
 */
@Data
public class UserAddressSaveCommand {

    @TargetAggregateIdentifier
    private String userId;

    private String id;

    @NotBlank
    private String name;

    @NotBlank
    private String mobile;

    private String area;

    @NotBlank
    private String address;

    private Boolean isDefAddress;
}
