/*
 * Event carrying a shop's complete data after any change, including mall data and payment
 * accounts; Shop keeps the latest one as its current state.
 */
package com.yn.channel.shop.api.event;

import com.yn.channel.shop.api.value.PaymentAccount;
import com.yn.channel.shop.api.value.ShopMall;

import java.util.Set;

import lombok.Data;

/**
 * 商铺已更新, 带商铺的全部资料
 */
@Data
public class ShopUpdatedEvent {

    private String id;

    private String shopName;

    private String shopType;

    private String phone;

    private String photo;

    private String area;

    private String address;

    private String warehouseId;

    private ShopMall shopMall;

    private Set<PaymentAccount> paymentAccounts;
}
