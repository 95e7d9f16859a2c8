package com.yn.channel.warehouse.api.value;

/**
 * 库存变动类型
 */
public enum TransferType {
    /** 入库 */
    INPUT,
    /** 销售出库 */
    OUTPUT_BY_SALE
}
