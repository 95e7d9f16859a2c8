/*
 * Carries a payment to record against an order; validation requires orderId and amount, while
 * method, fees, payer and texts are optional.
 */
package com.yn.channel.payment.api.command;

import java.math.BigDecimal;

import javax.validation.constraints.NotNull;

import lombok.Data;

import org.hibernate.validator.constraints.NotBlank;

/**
 * 创建支付
 */
@Data
public class PaymentCreateCommand {

    /**
     * Optional; no validation constraint applies to it.
     */
    private String id;

    /** 订单id */
    @NotBlank
    private String orderId;

    /** 金额 */
    @NotNull
    private BigDecimal amount;

    /** 支付方式 */
    private String payMethod;

    /** 描述 */
    private String description;

    /** 备注 */
    private String remark;

    /** 手续费 */
    private BigDecimal fee;

    /** 外部手续费 */
    private BigDecimal externalFee;

    /** 付款方 */
    private String payerId;

    /** 标题 */
    private String subjectTitle;
}
