/*
 * Command to create a warehouse. Its id may be blank and its name may not. shopId is left empty
 * for a channel warehouse.
 */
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

    private String description;

    /** 商铺的仓库填商铺id, 渠道仓为空 */
    private String shopId;
}
