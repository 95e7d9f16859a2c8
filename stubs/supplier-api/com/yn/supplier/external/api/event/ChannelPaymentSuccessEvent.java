package com.yn.supplier.external.api.event;

import java.math.BigDecimal;

import lombok.Data;

/**
 * Stand-in for the supplier system's event: a channel paid for a purchase.
 */
@Data
public class ChannelPaymentSuccessEvent {

    private String channelId;

    private BigDecimal amount;
}
