package com.yn.supplier.external.api.event;

import lombok.Data;

/**
 * Stand-in for the supplier system's event: the supplier user behind a channel was removed.
 */
@Data
public class SupplierUserRemovedEvent {

    private String channelId;
}
