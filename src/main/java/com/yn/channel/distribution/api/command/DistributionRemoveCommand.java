/*
 * Command to delete the distribution with this id; the id must be non-blank and routes the command
 * to the aggregate.
 */
package com.yn.channel.distribution.api.command;

import lombok.Data;

import org.axonframework.commandhandling.TargetAggregateIdentifier;
import org.hibernate.validator.constraints.NotBlank;

/**
 * 删除分销
 */
@Data
public class DistributionRemoveCommand {

    @NotBlank
    @TargetAggregateIdentifier
    private String id;
}
