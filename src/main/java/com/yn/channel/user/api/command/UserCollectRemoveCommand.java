/*
 * Command to drop every collected entry whose goods id is in goodsIds from the user's favourites.
 */
package com.yn.channel.user.api.command;

import java.util.Set;

import lombok.Data;

import org.axonframework.commandhandling.TargetAggregateIdentifier;
import org.hibernate.validator.constraints.NotEmpty;

/**
 * 取消收藏商品
 */
@Data
public class UserCollectRemoveCommand {

    @TargetAggregateIdentifier
    private String userId;

    @NotEmpty
    private Set<String> goodsIds;
}
