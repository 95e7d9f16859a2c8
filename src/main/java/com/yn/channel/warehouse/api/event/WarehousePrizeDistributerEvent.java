/*
 * Event recording one prize given to a set of shops, with each shop receiving quantity units.
 */
package com.yn.channel.warehouse.api.event;

import java.util.Set;

import lombok.Data;

/**
 * 奖品已分发到店铺
 */
@Data
public class WarehousePrizeDistributerEvent {

    private String sourceWarehouseId;

    private String prizeId;

    private Set<String> shopId;

    private Integer quantity;
}
