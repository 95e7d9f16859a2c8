/*
 * Routed by adminId and changes only the admin's name. Admin keeps every other field from its
 * current state.
 */
package com.yn.channel.admin.api.command;

import lombok.Data;

import org.axonframework.commandhandling.TargetAggregateIdentifier;
import org.hibernate.validator.constraints.NotBlank;

/**
 * 修改管理员基本资料
 */
@Data
public class AdminUpdateInfoCommand {

    @TargetAggregateIdentifier
    private String adminId;

    @NotBlank
    private String name;
}
