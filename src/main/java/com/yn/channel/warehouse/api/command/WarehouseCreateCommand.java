package com.yn.channel.warehouse.api.command;

import lombok.Data;

import org.hibernate.validator.constraints.NotBlank;

/**
 * 创建仓库
 */
@Data
public class WarehouseCreateCommand {

    private String id;

    @NotBlank
    private String name;
}
