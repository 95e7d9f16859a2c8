/*
 * Shop read model stored as a MongoDB document: name, type id, contact details, area and address,
 * the shop's own warehouse, mall placement, payment accounts and balance. Payment accounts start
 * as an empty set, so accounts can be added to a new entry without a null check. Balance has no
 * initializer and stays null until it is set.
 */
package com.yn.channel.query.entry;

import com.yn.channel.query.entry.base.BaseEntry;
import com.yn.channel.shop.api.value.PaymentAccount;
import com.yn.channel.shop.api.value.ShopMall;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Set;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 商铺
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Document
public class ShopEntry extends BaseEntry {

    @Id
    private String id;

    private String shopName;

    /** ShopTypeEntry 的 id */
    private String shopType;

    private String phone;

    private String photo;

    /** 所在地区, 省市区以空格分隔 */
    private String area;

    private String address;

    /** 商铺的仓库 */
    private String warehouseId;

    private ShopMall shopMall;

    /** 收款账户 */
    private Set<PaymentAccount> paymentAccounts = new HashSet<>();

    /** 余额 */
    private BigDecimal balance;
}
