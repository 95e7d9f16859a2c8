package com.yn.supplier.external.api.event;

import lombok.Data;

/**
 * Stand-in for the supplier system's event: a channel's grade changed.
 */
@Data
public class ChannelGradeRefreshedEvent {

    private String channelId;

    private String gradeName;
}
