/*
 * Carries the removed category's id. Handling it marks the aggregate deleted.
 */
package com.yn.channel.category.api.event;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 分类已删除
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class CategoryRemovedEvent {

    private String id;
}
