/*
 * Command to delete the exchange with this non-blank id, which routes the command to the
 * aggregate.
 */
package com.yn.channel.exchange.api.command;

import lombok.Data;

import org.axonframework.commandhandling.TargetAggregateIdentifier;
import org.hibernate.validator.constraints.NotBlank;

/**
 * 删除换货
 */
@Data
public class ExchangeRemoveCommand {

    @NotBlank
    @TargetAggregateIdentifier
    private String id;
}
