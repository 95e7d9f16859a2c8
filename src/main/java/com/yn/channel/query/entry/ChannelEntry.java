/*
 * MongoDB read-model document for a sales channel: contact details, purchase totals and the
 * warehouse it uses.
 */
package com.yn.channel.query.entry;

import com.yn.channel.query.entry.base.BaseEntry;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Set;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 渠道
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Document
public class ChannelEntry extends BaseEntry {

    @Id
    private String id;

    private String companyName;

    private String mobile;

    private String contact;

    private String area;

    private String grade;

    /**
     * Purchase count, together with amount and lastPurchaseTime, describes the channel's buying
     * history.
     */
    private Integer purchaseTimes;

    private BigDecimal amount;

    private Date lastPurchaseTime;

    private String warehouseId;

    private String payPassword;

    /**
     * Sets, so each tag or unit is stored once.
     */
    private Set<String> tags;

    private Set<String> units;
}
