/*
 * Command that removes goods; Goods routes it by id and applies a GoodsRemovedEvent for that id.
 */
package com.yn.channel.goods.api.command;

import java.util.List;

import lombok.Data;

import org.axonframework.commandhandling.TargetAggregateIdentifier;

/**
 * 删除商品: ids 不为空时逐个删除, 否则删除 id
 */
@Data
public class GoodsRemoveCommand {

    @TargetAggregateIdentifier
    private String id;

    private List<String> ids;
}
