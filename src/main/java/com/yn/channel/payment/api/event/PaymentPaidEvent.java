/*
 * Event applied when a payment first becomes SUCC; its fields are copied from that status change's
 * updated snapshot.
 */
package com.yn.channel.payment.api.event;

import java.math.BigDecimal;

import lombok.Data;

/**
 * 支付已完成
 */
@Data
public class PaymentPaidEvent {

    private String id;

    private String orderId;

    private BigDecimal amount;
}
