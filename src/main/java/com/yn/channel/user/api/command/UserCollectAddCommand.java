/*
 * Command to add favourite goods. A goods id that is already collected is replaced by the new
 * entry, because Collect equality uses goodsId only.
 */
package com.yn.channel.user.api.command;

import com.yn.channel.user.api.value.Collect;

import java.util.List;

import lombok.Data;

import org.axonframework.commandhandling.TargetAggregateIdentifier;
import org.hibernate.validator.constraints.NotEmpty;

/**
 * 收藏商品
 */
@Data
public class UserCollectAddCommand {

    @TargetAggregateIdentifier
    private String userId;

    @NotEmpty
    private List<Collect> collects;
}
