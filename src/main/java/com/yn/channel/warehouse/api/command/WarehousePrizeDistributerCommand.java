/*
 * Command to hand one prize from a source warehouse to several shops, with each shop getting
 * quantity units. For example, 3 shop ids with quantity 5 move 15 units in total.
 */
package com.yn.channel.warehouse.api.command;

import java.util.Set;

import javax.validation.constraints.NotNull;

import lombok.Data;

import org.axonframework.commandhandling.TargetAggregateIdentifier;
import org.hibernate.validator.constraints.NotBlank;
import org.hibernate.validator.constraints.NotEmpty;

/**
 * 渠道奖品分发或追加到店铺
 */
@Data
public class WarehousePrizeDistributerCommand {

    /** 奖品所在的仓库 */
    @NotBlank
    @TargetAggregateIdentifier
    private String sourceWarehouseId;

    @NotBlank
    private String prizeId;

    /** 收到奖品的店铺, 每个店铺各得 quantity 个 */
    @NotEmpty
    private Set<String> shopId;

    @NotNull
    private Integer quantity;
}
