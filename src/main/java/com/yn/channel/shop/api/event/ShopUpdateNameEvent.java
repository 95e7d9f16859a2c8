/*
 * Event published only when a general shop update changes the name, carrying the new name.
 */
package com.yn.channel.shop.api.event;

import lombok.Data;
import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;

/**
 * 商铺已改名
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ShopUpdateNameEvent {

    private String id;

    private String shopName;
}
