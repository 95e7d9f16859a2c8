/*
 * Requests removal of a member, routed to that Member aggregate by the non-blank id.
 */
package com.yn.channel.member.api.command;

import lombok.Data;

import org.axonframework.commandhandling.TargetAggregateIdentifier;
import org.hibernate.validator.constraints.NotBlank;

/**
 * 删除会员
 */
@Data
public class MemberRemoveCommand {

    @NotBlank
    @TargetAggregateIdentifier
    private String id;
}
