/*
 * Event raised once for each new channel; Channel copies its fields into the baseline it keeps for
 * later updates.
 */
package com.yn.channel.channel.api.event;

import lombok.Data;

/**
 * 渠道已创建
 */
@Data
public class ChannelCreatedEvent {

    private String id;

    private String companyName;

    private String mobile;

    private String contact;

    private String area;

    private String warehouseId;
}
