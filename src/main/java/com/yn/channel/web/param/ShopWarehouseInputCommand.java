/*
 * Carries a shop warehouse inbound request with an optional number and at least one inventory
 * entry, but it has no warehouse id field of its own.
 */
package com.yn.channel.web.param;

import com.yn.channel.warehouse.api.value.Inventory;

import io.swagger.annotations.ApiModelProperty;

import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.hibernate.validator.constraints.NotEmpty;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ShopWarehouseInputCommand {

    @ApiModelProperty(value = "编号", required = false)
    private String bn;

    @NotEmpty
    private Set<Inventory> inventories;
}
