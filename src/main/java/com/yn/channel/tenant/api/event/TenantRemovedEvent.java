/*
 * Event holding only the id of a removed tenant.
 */
package com.yn.channel.tenant.api.event;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 租户已删除
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class TenantRemovedEvent {

    private String id;
}
