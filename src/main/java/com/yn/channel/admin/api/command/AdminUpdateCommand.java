/*
 * Routed by id. Admin overwrites both name and roles from this command, so fields left null become
 * null in the new state.
 */
package com.yn.channel.admin.api.command;

import java.util.Set;

import lombok.Data;

import org.axonframework.commandhandling.TargetAggregateIdentifier;
import org.hibernate.validator.constraints.NotBlank;

/**
 * 更新管理员
 */
@Data
public class AdminUpdateCommand {

    @NotBlank
    @TargetAggregateIdentifier
    private String id;

    private String name;

    private Set<String> roles;
}
