/*
 * Records a new member, with id and created time filled in by Member.
 */
package com.yn.channel.member.api.event;

import java.util.Date;

import lombok.Data;

/**
 * 会员已创建
 */
@Data
public class MemberCreatedEvent {

    private String id;

    private String name;

    private String mobile;

    private Date created;
}
