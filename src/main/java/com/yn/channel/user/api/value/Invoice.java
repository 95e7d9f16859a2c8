package com.yn.channel.user.api.value;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 发票抬头, 以 id 区分
 */
@Data
@EqualsAndHashCode(of = "id")
public class Invoice {

    private String id;

    private String title;

    /** 税号 */
    private String taxNo;

    /** 是否默认发票 */
    private Boolean isDefInvoice;
}
