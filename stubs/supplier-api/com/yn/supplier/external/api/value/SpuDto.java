package com.yn.supplier.external.api.value;

import java.util.Set;

import lombok.Data;

/**
 * Stand-in for the supplier system's SPU sent with a shipment.
 */
@Data
public class SpuDto {

    private String code;

    private String name;

    private String brand;

    private String category;

    private Set<String> skuBarcodes;
}
