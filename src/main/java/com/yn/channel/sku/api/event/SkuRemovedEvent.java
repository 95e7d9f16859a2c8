/*
 * Event marking a SKU deleted; sourcing it marks the Sku aggregate deleted.
 */
package com.yn.channel.sku.api.event;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * SKU已删除
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class SkuRemovedEvent {

    private String id;
}
