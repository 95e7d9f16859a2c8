/*
 * MongoDB read-model document for a refund against one order, with amount, reason and creation
 * time.
 */
package com.yn.channel.query.entry;

import com.yn.channel.query.entry.base.BaseEntry;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 退款
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Document
public class RefundEntry extends BaseEntry {

    /**
     * Equality also covers the base entry's fields.
     */
    @Id
    private String id;

    /** 订单id */
    private String orderId;

    /** 金额 */
    private BigDecimal amount;

    /** 原因 */
    private String description;

    /** 备注 */
    private String remark;

    /** 创建时间 */
    private Date created;
}
