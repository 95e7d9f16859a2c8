/*
 * Request body for updating a goods record, with optional SPU and SKU updates sent in the same
 * call.
 */
package com.yn.channel.web.param;

import com.yn.channel.goods.api.command.GoodsUpdateCommand;
import com.yn.channel.sku.api.command.SkuUpdateCommand;
import com.yn.channel.spu.api.command.SpuUpdateCommand;

import io.swagger.annotations.ApiModel;

import java.util.List;

import javax.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@ApiModel(description = "修改商品")
@Data
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode
@ToString
public class AdminGoodsWithSpuAndSkusUpdateCommand {

    @NotNull
    private GoodsUpdateCommand goods;
    /**
     * Unlike goods, spu and skus carry no constraints, so either may be null or, for skus, empty.
     */
    private SpuUpdateCommand spu;
    private List<SkuUpdateCommand> skus;
}
