/*
 * Command to open an exchange for an order; the order id is required, and the id may be left blank
 * for Exchange to generate.
 */
package com.yn.channel.exchange.api.command;

import lombok.Data;

import org.hibernate.validator.constraints.NotBlank;

/**
 * 创建换货
 */
@Data
public class ExchangeCreateCommand {

    private String id;

    /** 订单id */
    @NotBlank
    private String orderId;

    /** 原因 */
    private String description;

    /** 备注 */
    private String remark;
}
