/*
 * Changes a news mark's receiver or mark, routed by id; both values, nulls included, are copied
 * into the updated event.
 */
package com.yn.channel.newsmark.api.command;

import lombok.Data;

import org.axonframework.commandhandling.TargetAggregateIdentifier;
import org.hibernate.validator.constraints.NotBlank;

/**
 * 更新新闻标记
 */
@Data
public class NewsmarkUpdateCommand {

    @NotBlank
    @TargetAggregateIdentifier
    private String id;

    private String receiver;

    private String mark;
}
