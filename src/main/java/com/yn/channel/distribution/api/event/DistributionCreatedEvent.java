/*
 * Event recording a new distribution's id and name.
 */
package com.yn.channel.distribution.api.event;

import lombok.Data;

/**
 * 分销已创建
 */
@Data
public class DistributionCreatedEvent {

    private String id;

    /** 名称 */
    private String name;
}
