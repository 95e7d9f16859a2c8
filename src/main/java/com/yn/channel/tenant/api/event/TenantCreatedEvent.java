/*
 * Event data for a created tenant: its id and name.
 */
package com.yn.channel.tenant.api.event;

import lombok.Data;

/**
 * 租户已创建
 */
@Data
public class TenantCreatedEvent {

    private String id;

    private String name;
}
