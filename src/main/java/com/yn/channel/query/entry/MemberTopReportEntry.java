/*
 * One row of the member spending ranking; a plain holder that is not stored as a document.
 */
package com.yn.channel.query.entry;

import java.math.BigDecimal;

import lombok.Data;

/**
 * 会员消费额排行的一行, 按店铺名和用户名合并
 */
@Data
public class MemberTopReportEntry {

    /** 名次 */
    private Integer level;

    private String userId;

    private String userName;

    private String mobile;

    /** 头像 */
    private String photo;

    /**
     * Together with the user name, this is the key that rows are grouped by.
     */
    private String shopName;

    /** 消费额 */
    private BigDecimal amount;
}
