/*
 * One row of a shop sales ranking, with no document mapping: rank, shop identity, photo, address
 * and amount.
 */
package com.yn.channel.query.entry;

import java.math.BigDecimal;

import lombok.Data;

/**
 * 店铺销售额排行的一行
 */
@Data
public class ShopTopReportEntry {

    /** 名次 */
    private Integer level;

    private String shopId;

    private String shopName;

    private String photo;

    /** 商场区域加地址 */
    private String address;

    /** 销售额 */
    private BigDecimal amount;
}
