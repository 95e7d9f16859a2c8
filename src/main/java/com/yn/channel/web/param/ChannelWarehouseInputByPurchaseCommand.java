/*
 * Request body for a purchase intake into a channel warehouse, carrying only the inventories,
 * which must be non-empty when validated.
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

@ApiModel(description = "渠道Warehouse采购入库命令")
@Data
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode
@ToString
public class ChannelWarehouseInputByPurchaseCommand {

    @NotEmpty
    private Set<Inventory> inventories;
}
