/*
 * Value for one granted menu; Lombok @Data makes equality compare all three fields.
 */
package com.yn.channel.role.api.value;

import lombok.Data;

/**
 * 权限: 商铺或渠道(channel_id 表示角色所在渠道)的一个菜单
 */
@Data
public class Permission {

    private String shopOrChannelId;

    private String menu;

    private String uri;
}
