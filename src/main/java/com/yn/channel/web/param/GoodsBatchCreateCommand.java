/*
 * Wraps a list of goods creation commands into one request body.
 */
package com.yn.channel.web.param;

import com.yn.channel.goods.api.command.GoodsCreateCommand;

import java.util.List;

import lombok.Data;

@Data
public class GoodsBatchCreateCommand {
    private List<GoodsCreateCommand> goods;
}
