/*
 * MongoDB read-model document for a payment. It mirrors the fields of the payment snapshot events
 * one for one, so its fields, amounts and status match what the Payment aggregate records. Pay
 * method, description and remark change on update; the amounts and payer are set at creation.
 */
package com.yn.channel.query.entry;

import com.yn.channel.payment.api.value.PaymentStatus;
import com.yn.channel.query.entry.base.BaseEntry;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 支付
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Document
public class PaymentEntry extends BaseEntry {

    /**
     * Same id as the Payment aggregate.
     */
    @Id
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
