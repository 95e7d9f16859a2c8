/*
 * Names the channel aggregate to delete. The id must be non-blank and routes the command.
 */
package com.yn.channel.channel.api.command;

import lombok.Data;

import org.axonframework.commandhandling.TargetAggregateIdentifier;
import org.hibernate.validator.constraints.NotBlank;

/**
 * 删除渠道
 */
@Data
public class ChannelRemoveCommand {

    @NotBlank
    @TargetAggregateIdentifier
    private String id;
}
