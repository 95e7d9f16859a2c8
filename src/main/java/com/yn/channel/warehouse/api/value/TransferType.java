package com.yn.channel.warehouse.api.value;

/**
 * 库存变动类型
 */
public enum TransferType {
    /** 入库 */
    INPUT,
    /** 采购入库 */
    INPUT_BY_PURCHASE,
    /** 铺货入库 */
    INPUT_BY_DISTRIBUTE,
    /** 调货入库 */
    INPUT_BY_TRANSFER,
    /** 铺货出库 */
    OUTPUT_BY_DISTRIBUTE,
    /** 调货出库 */
    OUTPUT_BY_TRANSFER,
    /** 销售出库 */
    OUTPUT_BY_SALE
}
