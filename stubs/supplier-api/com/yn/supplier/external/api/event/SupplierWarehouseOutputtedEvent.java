package com.yn.supplier.external.api.event;

import java.util.Date;
import java.util.List;

import com.yn.supplier.external.api.value.ShippingItemDto;
import com.yn.supplier.external.api.value.SkuDto;
import com.yn.supplier.external.api.value.SpuDto;

import lombok.Data;

/**
 * Stand-in for the supplier system's event: goods shipped from a supplier warehouse to a channel.
 */
@Data
public class SupplierWarehouseOutputtedEvent {

    private String channelId;

    private String orderId;

    private String orderSn;

    private Date created;

    private List<SkuDto> skuDtos;

    private List<SpuDto> spuDtos;

    private List<ShippingItemDto> shippingItems;
}
