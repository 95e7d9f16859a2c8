/*
 * Command for editing only a channel's contact details; Channel copies it over the current data,
 * as it does for ChannelUpdateCommand.
 */
package com.yn.channel.channel.api.command;

import lombok.Data;

import org.axonframework.commandhandling.TargetAggregateIdentifier;
import org.hibernate.validator.constraints.NotBlank;

/**
 * 更新渠道资料
 */
@Data
public class ChannelUpdateInfoCommand {

    /**
     * Must be non-blank after validation, because it selects the target aggregate.
     */
    @NotBlank
    @TargetAggregateIdentifier
    private String id;

    @NotBlank
    private String companyName;

    private String mobile;

    private String contact;

    private String area;
}
