/*
 * Command whose tag set replaces the channel's whole tag set.
 */
package com.yn.channel.channel.api.command;

import java.util.Set;

import lombok.Data;

import org.axonframework.commandhandling.TargetAggregateIdentifier;
import org.hibernate.validator.constraints.NotBlank;

/**
 * 更新渠道标签
 */
@Data
public class ChannelUpdateTagCommand {

    @NotBlank
    @TargetAggregateIdentifier
    private String id;

    /**
     * A null set leaves the resulting event with null tags.
     */
    private Set<String> tags;
}
