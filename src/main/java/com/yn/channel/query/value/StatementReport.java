/*
 * One line of a shop statement: shop id, operation type, creation time and amount, with no
 * document mapping.
 */
package com.yn.channel.query.value;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

/**
 * 店铺流水的一行
 */
@Data
public class StatementReport {

    private String shopId;

    /** 类型, 如 收银 */
    private String operateType;

    private Date createTime;

    private BigDecimal amount;
}
