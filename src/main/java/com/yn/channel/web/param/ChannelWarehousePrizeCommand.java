/*
 * Carries a query for which of the listed prizes are held in one warehouse, and both fields are
 * required once the object is validated.
 */
package com.yn.channel.web.param;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.hibernate.validator.constraints.NotBlank;
import org.hibernate.validator.constraints.NotEmpty;

@Data
@NoArgsConstructor
@AllArgsConstructor
@ApiModel(description = "店铺奖品查询在库命令")
public class ChannelWarehousePrizeCommand {

    @ApiModelProperty(value = "仓库id", required = true)
    @NotBlank
    private String warehouseId;

    /**
     * Must be non-null and non-empty, and as a List it keeps both the order and any duplicate ids.
     */
    @NotEmpty
    private List<String> prizeIds;

}
