package com.yn.channel.shop.api.value;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 收款账户, 以 id 区分
 */
@Data
@EqualsAndHashCode(of = "id")
public class PaymentAccount {

    private String id;

    /** 开户名 */
    private String accountName;

    /** 账号 */
    private String accountNo;

    /** 开户行 */
    private String bankName;
}
