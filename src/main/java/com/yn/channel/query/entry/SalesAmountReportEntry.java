package com.yn.channel.query.entry;

import java.math.BigDecimal;

import lombok.Data;

/**
 * 销售额报表: 一天(或一段)的销售额, 或合计行的日均销售额与客单价
 */
@Data
public class SalesAmountReportEntry {

    /** MM/dd 或 MM/dd-MM/dd */
    private String saleDate;

    private BigDecimal saleAmout;

    private String userId;

    /** 日均销售额 */
    private BigDecimal avgSaleAmout;

    /** 客单价 */
    private BigDecimal perPrice;
}
