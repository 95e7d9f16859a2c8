package com.yn.channel.order.api.value;

/**
 * 订单来源: 用户下单, 店铺代会员下单
 */
public enum OrderFrom {
    ORDER,
    CUSTOM
}
