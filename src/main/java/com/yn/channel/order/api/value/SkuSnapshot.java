/*
 * Plain SKU data carried on an OrderItem; nothing here derives or checks it.
 */
package com.yn.channel.order.api.value;

import lombok.Data;

/**
 * 下单时的SKU
 */
@Data
public class SkuSnapshot {

    private String id;

    private String barcode;

    private String code;

    private String spuCode;

    private String name;
}
