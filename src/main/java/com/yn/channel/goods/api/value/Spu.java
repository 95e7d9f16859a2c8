package com.yn.channel.goods.api.value;

import java.util.Set;

import lombok.Data;

/**
 * 商品所属的SPU
 */
@Data
public class Spu {

    /** SPU编码 */
    private String code;

    /** 名称 */
    private String name;

    /** 品牌 */
    private String brand;

    /** 分类 */
    private String category;

    /** 所含SKU的条码 */
    private Set<String> skuBarcodes;
}
