package com.yn.channel.warehouse.api.value;

import lombok.Data;

/**
 * 一个SKU的数量
 */
@Data
public class Inventory {

    /** 条码 */
    private String barcode;

    /** SPU编码 */
    private String spuCode;

    /** 数量 */
    private Integer quantity;
}
