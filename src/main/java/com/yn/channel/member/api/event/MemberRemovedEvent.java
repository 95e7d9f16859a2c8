/*
 * Records removal of a member; Member marks itself deleted on sourcing it.
 */
package com.yn.channel.member.api.event;

import lombok.Data;
import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;

/**
 * 会员已删除
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class MemberRemovedEvent {

    private String id;
}
