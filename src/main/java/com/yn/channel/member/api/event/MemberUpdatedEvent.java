/*
 * Carries a member's id, name and mobile as copied from the update command.
 */
package com.yn.channel.member.api.event;

import lombok.Data;

/**
 * 会员已更新
 */
@Data
public class MemberUpdatedEvent {

    private String id;

    private String name;

    private String mobile;
}
