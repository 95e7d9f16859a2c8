/*
 * Command to rename a distribution; Distribution copies it into a fresh DistributionUpdatedEvent,
 * so a null name goes out as null.
 */
package com.yn.channel.distribution.api.command;

import lombok.Data;

import org.axonframework.commandhandling.TargetAggregateIdentifier;
import org.hibernate.validator.constraints.NotBlank;

/**
 * 更新分销
 */
@Data
public class DistributionUpdateCommand {

    @NotBlank
    @TargetAggregateIdentifier
    private String id;

    /** 名称 */
    private String name;
}
