/*
 * Request body for updating a cart: a map of CartSpuItemEntry values keyed by string, with no
 * constraints, so it may be null or empty.
 */
package com.yn.channel.web.param;

import com.yn.channel.query.value.CartSpuItemEntry;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@ApiModel(description = "Cart更新命令")
@Data
@NoArgsConstructor
@AllArgsConstructor
public class UserCartUpdateCommand {
    @ApiModelProperty(value = "购物项", required = false)
    private Map<String, CartSpuItemEntry> spuItemMap;
}
