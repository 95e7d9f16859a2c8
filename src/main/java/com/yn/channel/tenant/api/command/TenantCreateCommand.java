/*
 * Command to create a tenant. Its id may be blank, but its name may not.
 */
package com.yn.channel.tenant.api.command;

import lombok.Data;

import org.hibernate.validator.constraints.NotBlank;

/**
 * 创建租户
 */
@Data
public class TenantCreateCommand {

    private String id;

    @NotBlank
    private String name;
}
