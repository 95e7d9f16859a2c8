/*
 * Carries a member's new name and mobile, routed by id; both are copied into MemberUpdatedEvent as
 * given, nulls included.
 */
package com.yn.channel.member.api.command;

import lombok.Data;

import org.axonframework.commandhandling.TargetAggregateIdentifier;
import org.hibernate.validator.constraints.NotBlank;

/**
 * 更新会员
 */
@Data
public class MemberUpdateCommand {

    @NotBlank
    @TargetAggregateIdentifier
    private String id;

    private String name;

    @NotBlank
    private String mobile;
}
