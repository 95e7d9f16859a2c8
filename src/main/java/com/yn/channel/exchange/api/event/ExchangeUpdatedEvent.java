/*
 * Event carrying an exchange's changed order, reason and remark.
 */
package com.yn.channel.exchange.api.event;

import lombok.Data;

/**
 * 换货已更新
 */
@Data
public class ExchangeUpdatedEvent {

    private String id;

    /** 订单id */
    private String orderId;

    /** 原因 */
    private String description;

    /** 备注 */
    private String remark;
}
