package com.yn.channel.query.value;

import lombok.Data;

/**
 * 购物车中的一个SKU
 */
@Data
public class CartSkuItemEntry {

    /** 条码 */
    private String barcode;

    /** 编码 */
    private String code;

    /** SPU编码 */
    private String spuCode;

    /** 名称 */
    private String name;

    /** 数量 */
    private Integer quantity;

    /** 是否选中 */
    private Boolean checked;

    /** 库存 */
    private Integer inventory;
}
