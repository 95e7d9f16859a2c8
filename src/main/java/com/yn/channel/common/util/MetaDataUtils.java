/*
 * Reads the channelId entry from Axon message metadata; it returns null when the entry is absent.
 */
package com.yn.channel.common.util;

import org.axonframework.messaging.MetaData;

/**
 * 读取元数据
 */
public class MetaDataUtils {

    public static String getChannelId(MetaData metaData) {
        return (String) metaData.get("channelId");
    }
}
