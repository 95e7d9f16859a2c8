/*
 * Event holding only the id of a deleted distribution; replaying it marks the aggregate deleted.
 */
package com.yn.channel.distribution.api.event;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 分销已删除
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class DistributionRemovedEvent {

    private String id;
}
