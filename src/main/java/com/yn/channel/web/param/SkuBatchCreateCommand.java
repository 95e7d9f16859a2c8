/*
 * Wraps a list of SKU creation commands into one request body.
 */
package com.yn.channel.web.param;

import com.yn.channel.sku.api.command.SkuCreateCommand;

import java.util.List;

import lombok.Data;

@Data
public class SkuBatchCreateCommand {
    private List<SkuCreateCommand> skus;
}
