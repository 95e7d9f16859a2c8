package com.yn.channel.shipping.api.value;

import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

import lombok.Data;

import org.hibernate.validator.constraints.NotBlank;

/**
 * 发货项
 */
@Data
public class ShippingItem {

    /** sku条码 */
    @NotBlank
    private String barcode;

    /** SPU编码 */
    private String spuCode;

    /** 数量 */
    @NotNull
    @Min(1L)
    private Integer quantity;
}
