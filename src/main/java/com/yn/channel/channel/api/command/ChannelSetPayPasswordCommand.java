/*
 * Routed by id to one channel. payPassword carries the new payment password and must be non-blank.
 */
package com.yn.channel.channel.api.command;

import lombok.Data;

import org.axonframework.commandhandling.TargetAggregateIdentifier;
import org.hibernate.validator.constraints.NotBlank;

/**
 * 设置渠道支付密码
 */
@Data
public class ChannelSetPayPasswordCommand {

    @NotBlank
    @TargetAggregateIdentifier
    private String id;

    @NotBlank
    private String payPassword;
}
