package com.yn.channel.query.entry;

import com.yn.channel.query.entry.base.BaseEntry;

import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 商品
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Document
public class GoodsEntry extends BaseEntry {

    @Id
    private String id;

    private String title;

    /** 封面 */
    private String cover;

    /** 封面价格 */
    private BigDecimal coverPrice;

    private Boolean onSale;
}
