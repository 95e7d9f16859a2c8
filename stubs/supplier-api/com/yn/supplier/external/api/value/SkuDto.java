package com.yn.supplier.external.api.value;

import lombok.Data;

/**
 * Stand-in for the supplier system's SKU sent with a shipment.
 */
@Data
public class SkuDto {

    private String barcode;

    private String code;

    private String spuCode;

    private String name;
}
