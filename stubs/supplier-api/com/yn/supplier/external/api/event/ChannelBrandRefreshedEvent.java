package com.yn.supplier.external.api.event;

import lombok.Data;

/**
 * Stand-in for the supplier system's event: a brand handed to a channel was created or changed.
 */
@Data
public class ChannelBrandRefreshedEvent {

    private String id;

    private String channelId;

    private String name;
}
