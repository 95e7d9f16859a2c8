package com.yn.channel.sku.api.command;

import lombok.Data;

/**
 * 创建SKU
 */
@Data
public class SkuCreateCommand {

    private String id;
}
