/*
 * Builds Mongo queries whose projection hides the given fields.
 */
package com.yn.channel.common.util;

import org.springframework.data.mongodb.core.query.Query;

/**
 * Mongo 查询
 */
public class MongoUtils {

    /**
     * 不返回 fields 中的字段
     */
    public static Query queryFieldsNotIn(String[] fields) {
        // No criteria are set, so the query matches every document; an empty array leaves all
        // fields returned.
        Query query = new Query();
        for (String field : fields) {
            query.fields().exclude(field);
        }
        return query;
    }
}
