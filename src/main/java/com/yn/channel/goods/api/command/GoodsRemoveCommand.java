package com.yn.channel.goods.api.command;

import lombok.Data;

import org.axonframework.commandhandling.TargetAggregateIdentifier;
import org.hibernate.validator.constraints.NotBlank;

/**
 * 删除商品
 */
@Data
public class GoodsRemoveCommand {

    @NotBlank
    @TargetAggregateIdentifier
    private String id;
}
