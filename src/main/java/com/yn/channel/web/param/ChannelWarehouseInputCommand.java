/*
 * Request body for a general warehouse intake: the inventories taken in, the transfer type, and
 * optional references to a number, an order and an outbound record.
 */
package com.yn.channel.web.param;

import com.yn.channel.warehouse.api.value.Inventory;
import com.yn.channel.warehouse.api.value.TransferType;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.hibernate.validator.constraints.NotEmpty;

@ApiModel(description = "渠道Warehouse入库命令")
@Data
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode
@ToString
public class ChannelWarehouseInputCommand {

    /**
     * Optional; left null when no number is supplied.
     */
    @ApiModelProperty(value = "编号", required = false)
    private String bn;

    @NotEmpty
    private Set<Inventory> inventories;

    /**
     * Has no constraint, so it may be null.
     */
    private TransferType type;

    /**
     * The order id and the outbound record id are both optional links and may be left null.
     */
    @ApiModelProperty(value = "关联订单id", required = false)
    private String orderId;

    @ApiModelProperty(value = "关联出货单id", required = false)
    private String outputRecordId;
}
