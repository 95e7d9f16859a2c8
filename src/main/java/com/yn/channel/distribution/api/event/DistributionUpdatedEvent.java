/*
 * Event carrying a distribution's id and its new name.
 */
package com.yn.channel.distribution.api.event;

import lombok.Data;

/**
 * 分销已更新
 */
@Data
public class DistributionUpdatedEvent {

    private String id;

    /** 名称 */
    private String name;
}
