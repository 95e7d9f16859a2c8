/*
 * Routed by adminId. Admin replaces the whole role set with roles, so a null roles value clears
 * the roles.
 */
package com.yn.channel.admin.api.command;

import java.util.Set;

import lombok.Data;

import org.axonframework.commandhandling.TargetAggregateIdentifier;
import org.hibernate.validator.constraints.NotBlank;

/**
 * 设置管理员角色
 */
@Data
public class AdminSaveRoleCommand {

    @NotBlank
    @TargetAggregateIdentifier
    private String adminId;

    private Set<String> roles;
}
