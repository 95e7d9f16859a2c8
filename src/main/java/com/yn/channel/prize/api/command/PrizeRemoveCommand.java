/*
 * Command that removes a prize, routed to the Prize aggregate by its id.
 */
package com.yn.channel.prize.api.command;

import lombok.Data;

import org.axonframework.commandhandling.TargetAggregateIdentifier;
import org.hibernate.validator.constraints.NotBlank;

/**
 * 删除奖品
 */
@Data
public class PrizeRemoveCommand {

    @NotBlank
    @TargetAggregateIdentifier
    private String id;
}
