/*
 * Routed by id to a Brand, which applies a removal event and marks itself deleted.
 */
package com.yn.channel.brand.api.command;

import lombok.Data;

import org.axonframework.commandhandling.TargetAggregateIdentifier;
import org.hibernate.validator.constraints.NotBlank;

/**
 * 删除品牌
 */
@Data
public class BrandRemoveCommand {

    @NotBlank
    @TargetAggregateIdentifier
    private String id;
}
