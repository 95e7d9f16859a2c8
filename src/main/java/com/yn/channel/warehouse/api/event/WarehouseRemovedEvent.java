/*
 * Event holding only the id of a removed warehouse.
 */
package com.yn.channel.warehouse.api.event;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 仓库已删除
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class WarehouseRemovedEvent {

    private String id;
}
