/*
 * Routed by channelId to one channel. unit names the measurement unit to take off and must be
 * non-blank.
 */
package com.yn.channel.channel.api.command;

import lombok.Data;

import org.axonframework.commandhandling.TargetAggregateIdentifier;
import org.hibernate.validator.constraints.NotBlank;

/**
 * 去掉渠道的一个计量单位
 */
@Data
public class ChannelRemoveUnitCommand {

    @TargetAggregateIdentifier
    private String channelId;

    @NotBlank
    private String unit;
}
