/*
 * Event marking a shipment deleted; sourcing it marks the Shipping aggregate deleted.
 */
package com.yn.channel.shipping.api.event;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 发货已删除
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ShippingRemovedEvent {

    private String id;
}
