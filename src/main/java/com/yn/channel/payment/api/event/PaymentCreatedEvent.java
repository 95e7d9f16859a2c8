/*
 * Event applied when a payment is created; replaying it sets the aggregate id and copies every
 * field into the aggregate's state.
 */
package com.yn.channel.payment.api.event;

import com.yn.channel.payment.api.value.PaymentStatus;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

/**
 * 支付已创建
 */
@Data
public class PaymentCreatedEvent {

    /**
     * Taken from the create command, or a random UUID string when that id was blank; status is set
     * to WAIT and created to the handling time.
     */
    private String id;

    /** 订单id */
    private String orderId;

    /** 支付方式 */
    private String payMethod;

    /** 描述 */
    private String description;

    /** 备注 */
    private String remark;

    /** 金额 */
    private BigDecimal amount;

    /** 手续费 */
    private BigDecimal fee;

    /** 外部手续费 */
    private BigDecimal externalFee;

    /** 付款方 */
    private String payerId;

    /** 标题 */
    private String subjectTitle;

    /** 状态 */
    private PaymentStatus status;

    /** 创建时间 */
    private Date created;
}
