/*
 * Command that overwrites a channel's profile and purchase figures; Channel copies its properties
 * onto a ChannelUpdatedEvent that already holds the channel's current data.
 */
package com.yn.channel.channel.api.command;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

import org.axonframework.commandhandling.TargetAggregateIdentifier;

/**
 * 更新渠道
 */
@Data
public class ChannelUpdateCommand {

    /**
     * Routes the command to the Channel aggregate that has this id.
     */
    @TargetAggregateIdentifier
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
}
