/*
 * Holds a warehouse outbound request as a mutable bean with Lombok accessors, equals, hashCode and
 * constructors, documented by Swagger. Its constraints apply only when the object is validated; id
 * must be non-blank and, as the Axon target identifier, selects the aggregate that a dispatched
 * command reaches.
 */
package com.yn.channel.web.param;

import com.yn.channel.warehouse.api.value.Inventory;
import com.yn.channel.warehouse.api.value.TransferType;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.axonframework.commandhandling.TargetAggregateIdentifier;
import org.hibernate.validator.constraints.NotBlank;
import org.hibernate.validator.constraints.NotEmpty;

@Data
@NoArgsConstructor
@AllArgsConstructor
@ApiModel(description = "Warehouse出库命令")
public class ChannelWarehouseOutputCommand {

    @ApiModelProperty(value = "id", required = true)
    @NotBlank
    @TargetAggregateIdentifier
    private String id;

    @ApiModelProperty(value = "编号", required = false)
    private String bn;

    /**
     * Must hold at least one entry, and because it is a Set, entries that are equal under
     * Inventory's equals collapse into one.
     */
    @NotEmpty
    private Set<Inventory> inventories;


    private TransferType type;

    @ApiModelProperty(value = "关联订单id", required = false)
    private String orderId;

    @ApiModelProperty(value = "关联入货单id", required = false)
    private String inputRecordId;

    @ApiModelProperty(value = "关联入货单编码", required = false)
    private String inputBn;

    @ApiModelProperty(value = "出库目的仓库id", required = false)
    private String targetWarehouseId;
}
