/*
 * Describes distributing one set of inventories from a source warehouse to one or more target
 * warehouses, with all three fields required when validated.
 */
package com.yn.channel.web.param;

import com.yn.channel.warehouse.api.value.Inventory;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.hibernate.validator.constraints.NotBlank;
import org.hibernate.validator.constraints.NotEmpty;

@Data
@NoArgsConstructor
@AllArgsConstructor
@ApiModel(description = "渠道Warehouse分发命令")
public class ChannelWarehouseTransferCommand {

    @ApiModelProperty(value = "源仓库id", required = true)
    @NotBlank
    private String sourceWarehouseId;

    /**
     * Because this is a Set, a target id listed twice counts only once.
     */
    @NotEmpty
    private Set<String> targetWarehouseIds;

    @NotEmpty
    private Set<Inventory> inventories;
}
