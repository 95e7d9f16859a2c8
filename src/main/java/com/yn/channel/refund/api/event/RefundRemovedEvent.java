/*
 * Event marking a refund deleted; sourcing it marks the Refund aggregate deleted.
 */
package com.yn.channel.refund.api.event;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 退款已删除
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class RefundRemovedEvent {

    private String id;
}
