package com.yn.supplier.external.api.value;

import lombok.Data;

/**
 * Stand-in for the supplier system's shipped line.
 */
@Data
public class ShippingItemDto {

    private String spuCode;

    private String barcode;

    private Integer quantity;
}
