/*
 * Command to rename a tenant. Both the routing id and the new name must be non-blank.
 */
package com.yn.channel.tenant.api.command;

import lombok.Data;

import org.axonframework.commandhandling.TargetAggregateIdentifier;
import org.hibernate.validator.constraints.NotBlank;

/**
 * 更新租户
 */
@Data
public class TenantUpdateCommand {

    @NotBlank
    @TargetAggregateIdentifier
    private String id;

    @NotBlank
    private String name;
}
