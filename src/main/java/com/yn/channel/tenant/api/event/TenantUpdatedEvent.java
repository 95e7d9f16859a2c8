/*
 * Event data for a tenant update, filled from the update command.
 */
package com.yn.channel.tenant.api.event;

import lombok.Data;

/**
 * 租户已更新
 */
@Data
public class TenantUpdatedEvent {

    private String id;

    private String name;
}
