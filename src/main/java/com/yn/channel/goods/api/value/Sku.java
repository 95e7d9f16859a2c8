package com.yn.channel.goods.api.value;

import lombok.Data;

/**
 * 商品所含的SKU
 */
@Data
public class Sku {

    /** 条码 */
    private String barcode;

    /** SKU编码 */
    private String code;

    /** 所属SPU编码 */
    private String spuCode;

    /** 名称 */
    private String name;
}
