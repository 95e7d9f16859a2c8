/*
 * Requests removal of a news mark, routed to its aggregate by the non-blank id.
 */
package com.yn.channel.newsmark.api.command;

import lombok.Data;

import org.axonframework.commandhandling.TargetAggregateIdentifier;
import org.hibernate.validator.constraints.NotBlank;

/**
 * 删除新闻标记
 */
@Data
public class NewsmarkRemoveCommand {

    @NotBlank
    @TargetAggregateIdentifier
    private String id;
}
