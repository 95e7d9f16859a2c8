/*
 * Event that carries a warehouse's id, its new name and its description after an update.
 */
package com.yn.channel.warehouse.api.event;

import lombok.Data;

/**
 * 仓库已更新
 */
@Data
public class WarehouseUpdatedEvent {

    private String id;

    private String name;

    private String description;
}
