/*
 * Plain SPU data carried on an OrderItem; nothing here derives or checks it.
 */
package com.yn.channel.order.api.value;

import lombok.Data;

/**
 * 下单时的SPU
 */
@Data
public class SpuSnapshot {

    private String id;

    private String code;

    private String name;

    private String brand;

    private String category;
}
