/*
 * Event data for a created warehouse, including the owning shop id when there is one.
 */
package com.yn.channel.warehouse.api.event;

import lombok.Data;

/**
 * 仓库已创建
 */
@Data
public class WarehouseCreatedEvent {

    private String id;

    private String name;

    private String description;

    private String shopId;
}
