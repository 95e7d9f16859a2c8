/*
 * Wraps several per-goods price update commands so they arrive in one request body.
 */
package com.yn.channel.web.param;

import com.yn.channel.goods.api.command.GoodsUpdateCurrentPriceCommand;

import java.util.List;

import lombok.Data;

@Data
public class GoodsBatchChangePriceCommand {

    List<GoodsUpdateCurrentPriceCommand> goodsUpdateCurrentPriceCommands;
}
