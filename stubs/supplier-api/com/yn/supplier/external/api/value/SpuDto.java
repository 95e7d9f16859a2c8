package com.yn.supplier.external.api.value;

import lombok.Data;

/**
 * Stand-in for the supplier system's SPU sent with a shipment.
 */
@Data
public class SpuDto {

    private String code;
}
