/*
 * Command to add or delete one tag on a user. SAVE adds the tag to the user's tag set and DELETE
 * removes it. Duplicate tags collapse because the tags form a set.
 */
package com.yn.channel.user.api.command;

import com.yn.channel.user.api.value.UserTagMark;

import lombok.Data;

import javax.validation.constraints.NotNull;
import org.axonframework.commandhandling.TargetAggregateIdentifier;
import org.hibernate.validator.constraints.NotBlank;

/**
 * 保存或删除用户的一个标签
 */
@Data
public class UserUpdateTagCommand {

    @NotBlank
    @TargetAggregateIdentifier
    private String id;

    @NotBlank
    private String tag;

    @NotNull
    private UserTagMark mark;
}
