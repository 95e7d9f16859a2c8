/*
 * Event announcing a received shipment together with its order id, which is read from the stored
 * shipment.
 */
package com.yn.channel.shipping.api.event;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 已收货
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ShippingReceivedEvent {

    private String id;

    private String orderId;
}
