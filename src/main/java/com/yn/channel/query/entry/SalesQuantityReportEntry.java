package com.yn.channel.query.entry;

import lombok.Data;

/**
 * 销售量报表: 一天(或一段)的销量, 或合计行的日均销量
 */
@Data
public class SalesQuantityReportEntry {

    /** MM/dd 或 MM/dd-MM/dd */
    private String saleDate;

    private Integer saleQuantity;

    /** 日均销量 */
    private Double avgQuantity;
}
