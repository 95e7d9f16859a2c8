/*
 * Request to delete one SPU, routed by its id to its aggregate.
 */
package com.yn.channel.spu.api.command;

import lombok.Data;

import org.axonframework.commandhandling.TargetAggregateIdentifier;
import org.hibernate.validator.constraints.NotBlank;

/**
 * 删除SPU
 */
@Data
public class SpuRemoveCommand {

    @NotBlank
    @TargetAggregateIdentifier
    private String id;
}
