package com.yn.channel.query.entry;

import com.yn.channel.query.entry.base.BaseEntry;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 订单
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Document
public class OrderEntry extends BaseEntry {

    @Id
    private String id;

    private String userId;

    /** 订单号 */
    private String sn;
}
