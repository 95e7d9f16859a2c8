/*
 * Request body for distributing inventory to several target warehouses at once; both sets must be
 * non-empty when validated.
 */
package com.yn.channel.web.param;

import com.yn.channel.warehouse.api.value.Inventory;

import io.swagger.annotations.ApiModel;

import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.hibernate.validator.constraints.NotEmpty;

@ApiModel(description = "渠道Warehouse分发命令")
@Data
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode
@ToString
public class ChannelWarehouseDistributeCommand {

    /**
     * Held in a Set, so a warehouse id sent twice collapses into one target.
     */
    @NotEmpty
    private Set<String> targetWarehouseIds;

    @NotEmpty
    private Set<Inventory> inventories;
}
