/*
 * Create command extended with the SPU and SKU list to copy along with the goods; equals and
 * hashCode also compare the inherited fields.
 */
package com.yn.channel.goods.api.command;

import com.yn.channel.goods.api.value.Sku;
import com.yn.channel.goods.api.value.Spu;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 商品连同其SPU和SKU: 拷贝商品时使用
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class GoodsWithSkuWithSpuCreateCommand extends GoodsCreateCommand {

    private Spu spu;

    private List<Sku> skus;
}
