/*
 * Event carrying only the id of a removed channel; replaying it marks the Channel aggregate
 * deleted.
 */
package com.yn.channel.channel.api.event;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 渠道已删除
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ChannelRemovedEvent {

    private String id;
}
