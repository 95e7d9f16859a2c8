/*
 * Full snapshot of a channel after a change: Channel emits it and also keeps the last one applied
 * as its current state, so each instance carries every field, not only the changed ones.
 */
package com.yn.channel.channel.api.event;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Set;

import lombok.Data;

/**
 * 渠道已更新, 带渠道的全部资料
 */
@Data
public class ChannelUpdatedEvent {

    private String id;

    private String companyName;

    private String mobile;

    private String contact;

    private String area;

    private String grade;

    private Integer purchaseTimes;

    private BigDecimal amount;

    private Date lastPurchaseTime;

    private String warehouseId;

    private String payPassword;

    private Set<String> tags;

    /**
     * Grown or shrunk one unit at a time by the save-unit and remove-unit commands.
     */
    private Set<String> units;
}
