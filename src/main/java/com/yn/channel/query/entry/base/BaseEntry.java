/*
 * Tenant, channel and shop scope fields shared by the query entries. With @QuerySupertype,
 * QueryDSL generates a query type for this class, so each subclass's query type exposes these
 * fields for predicates. applyDataFromMetaData copies them from message metadata.
 */
package com.yn.channel.query.entry.base;

import com.querydsl.core.annotations.QuerySupertype;

import lombok.Data;

import org.axonframework.messaging.MetaData;

/**
 * 查询实体基类: 租户、渠道、商铺
 */
@Data
@QuerySupertype
public class BaseEntry {

    private String tenantId;

    private String channelId;

    private String shopId;

    /**
     * 用元数据中的租户、渠道、商铺覆盖本实体的值,元数据中没有的保持不变
     */
    public void applyDataFromMetaData(MetaData metaData) {
        // Each key is tested with containsKey: a key present with a null value sets the field to
        // null, an absent key leaves it unchanged, and a non-String value throws
        // ClassCastException.
        if (metaData.containsKey("tenantId")) {
            this.tenantId = (String) metaData.get("tenantId");
        }
        if (metaData.containsKey("channelId")) {
            this.channelId = (String) metaData.get("channelId");
        }
        if (metaData.containsKey("shopId")) {
            this.shopId = (String) metaData.get("shopId");
        }
    }
}
