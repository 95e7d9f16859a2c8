/*
 * User read model stored as a MongoDB document: profile, account, delivery addresses, invoice
 * details, favourite goods, tags and purchase statistics. Only tags starts as an empty set.
 * Addresses, invoices and collects stay null until assigned, so code adding to them must create
 * the set first.
 */
package com.yn.channel.query.entry;

import com.yn.channel.query.entry.base.BaseEntry;
import com.yn.channel.user.api.value.Address;
import com.yn.channel.user.api.value.Collect;
import com.yn.channel.user.api.value.Invoice;
import com.yn.channel.user.api.value.UserAccount;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 用户
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Document
public class UserEntry extends BaseEntry {

    @Id
    private String id;

    private String name;

    private String mobile;

    /** 头像 */
    private String headPortrait;

    private UserAccount userAccount;

    /** 收货地址 */
    private Set<Address> addresses;

    /** 发票 */
    private Set<Invoice> invoices;

    /** 收藏的商品 */
    private Set<Collect> collects;

    /** 标签 */
    private Set<String> tags = new HashSet<>();

    /** 累计消费金额 */
    private BigDecimal amount;

    /** 消费次数 */
    private Integer purchaseTimes;

    /**
     * Stored beside amount and purchaseTimes; no method here updates the three together.
     */
    private Date lastPurchaseTime;

    private Date created;
}
