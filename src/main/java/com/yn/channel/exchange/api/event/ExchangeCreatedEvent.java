/*
 * Event recording a new exchange, including the creation time the aggregate stamps on it.
 */
package com.yn.channel.exchange.api.event;

import java.util.Date;

import lombok.Data;

/**
 * 换货已创建
 */
@Data
public class ExchangeCreatedEvent {

    private String id;

    /** 订单id */
    private String orderId;

    /** 原因 */
    private String description;

    /** 备注 */
    private String remark;

    /** 创建时间 */
    private Date created;
}
