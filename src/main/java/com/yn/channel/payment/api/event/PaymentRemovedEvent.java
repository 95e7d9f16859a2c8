/*
 * Event whose replay marks the Payment aggregate deleted; it carries only the id.
 */
package com.yn.channel.payment.api.event;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 支付已删除
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class PaymentRemovedEvent {

    private String id;
}
