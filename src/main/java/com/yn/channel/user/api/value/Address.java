/*
 * Delivery address value whose equals and hashCode use id only, so a set holds one address per id.
 */
package com.yn.channel.user.api.value;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 收货地址, 以 id 区分
 */
@Data
@EqualsAndHashCode(of = "id")
public class Address {

    private String id;

    /** 收货人 */
    private String name;

    private String mobile;

    private String area;

    private String address;

    /** 是否默认地址 */
    private Boolean isDefAddress;
}
