/*
 * Event holding only the id of a removed SPU. Applying it marks the aggregate deleted.
 */
package com.yn.channel.spu.api.event;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * SPU已删除
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class SpuRemovedEvent {

    private String id;
}
