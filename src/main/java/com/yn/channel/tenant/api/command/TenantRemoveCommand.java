/*
 * Command to remove a tenant, routed to the Tenant aggregate by its non-blank id.
 */
package com.yn.channel.tenant.api.command;

import lombok.Data;

import org.axonframework.commandhandling.TargetAggregateIdentifier;
import org.hibernate.validator.constraints.NotBlank;

/**
 * 删除租户
 */
@Data
public class TenantRemoveCommand {

    @NotBlank
    @TargetAggregateIdentifier
    private String id;
}
