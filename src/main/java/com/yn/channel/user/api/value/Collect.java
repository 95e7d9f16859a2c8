/*
 * Favourite-goods value whose equals and hashCode use goodsId only, so a set of collects holds at
 * most one entry per goods.
 */
package com.yn.channel.user.api.value;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 收藏的商品, 以商品 id 区分
 */
@Data
@EqualsAndHashCode(of = "goodsId")
public class Collect {

    private String goodsId;

    private String goodsTitle;

    private BigDecimal goodsPrice;

    private Boolean onSale;

    private String img;

    private Date addTime;
}
