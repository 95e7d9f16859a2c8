/*
 * Request body for creating a goods record together with its SPU, its SKUs and, optionally, an
 * initial warehouse intake, all in one call.
 */
package com.yn.channel.web.param;

import com.yn.channel.goods.api.command.GoodsCreateCommand;
import com.yn.channel.sku.api.command.SkuCreateCommand;
import com.yn.channel.spu.api.command.SpuCreateCommand;

import io.swagger.annotations.ApiModel;

import java.util.List;

import javax.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.hibernate.validator.constraints.NotEmpty;

@ApiModel(description = "创建商品和产品")
@Data
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode
@ToString
public class AdminGoodsWithSpuAndSkusCreateCommand {

    /**
     * Goods and spu must be present and skus must be non-empty when the object is validated.
     */
    @NotNull
    private GoodsCreateCommand goods;
    @NotNull
    private SpuCreateCommand spu;
    @NotEmpty
    private List<SkuCreateCommand> skus;
    /**
     * Has no constraint, so it may be null when no intake accompanies the creation.
     */
    private ChannelWarehouseInputCommand warehouseInput;
}
