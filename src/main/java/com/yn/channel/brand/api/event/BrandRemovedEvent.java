/*
 * Carries the removed brand's id. Handling it marks the aggregate deleted.
 */
package com.yn.channel.brand.api.event;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 品牌已删除
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class BrandRemovedEvent {

    private String id;
}
