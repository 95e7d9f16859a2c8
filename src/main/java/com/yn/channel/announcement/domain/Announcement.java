/*
 * Event-sourced announcement aggregate that turns create, update and remove commands into events.
 * It keeps only id, status and publishTime, which is the state needed to decide when a publish
 * time is stamped. Creation stamps publishTime with the creation time for a PUBLISHED status.
 * Updates stamp a new time only on a change into PUBLISHED and otherwise carry the stored time
 * forward.
 */
package com.yn.channel.announcement.domain;

import static org.axonframework.commandhandling.model.AggregateLifecycle.apply;
import static org.axonframework.commandhandling.model.AggregateLifecycle.markDeleted;

import com.yn.channel.announcement.api.command.AnnouncementCreateCommand;
import com.yn.channel.announcement.api.command.AnnouncementRemoveCommand;
import com.yn.channel.announcement.api.command.AnnouncementUpdateCommand;
import com.yn.channel.announcement.api.event.AnnouncementCreatedEvent;
import com.yn.channel.announcement.api.event.AnnouncementRemovedEvent;
import com.yn.channel.announcement.api.event.AnnouncementUpdatedEvent;
import com.yn.channel.announcement.api.value.Status;
import com.yn.channel.infrastructure.util.BeanUtils;

import java.util.Date;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.axonframework.commandhandling.CommandHandler;
import org.axonframework.commandhandling.model.AggregateIdentifier;
import org.axonframework.eventsourcing.EventSourcingHandler;
import org.axonframework.spring.stereotype.Aggregate;

/**
 * 公告聚合
 */
@Aggregate
public class Announcement {

    @AggregateIdentifier
    private String id;

    /**
     * The last applied status. A null value counts as not published when the next update is
     * checked.
     */
    private Status status;

    /** 最近一次发布的时间 */
    private Date publishTime;

    protected Announcement() {
    }

    @CommandHandler
    public Announcement(AnnouncementCreateCommand command) {
        AnnouncementCreatedEvent event = new AnnouncementCreatedEvent();
        BeanUtils.copyProperties(command, event);
        if (StringUtils.isBlank(event.getId())) {
            event.setId(UUID.randomUUID().toString());
        }
        // created is taken once and reused as publishTime, so both dates are equal for an
        // announcement created as published.
        event.setCreated(new Date());
        event.setPublishTime(Status.PUBLISHED.equals(command.getStatus()) ? event.getCreated() : null);
        apply(event);
    }

    @CommandHandler
    public void handle(AnnouncementUpdateCommand command) {
        AnnouncementUpdatedEvent event = new AnnouncementUpdatedEvent();
        BeanUtils.copyProperties(command, event);
        // 未发布变为发布时记下发布时间
        boolean published = Status.PUBLISHED.equals(command.getStatus());
        // Example: stored UNPUBLISHED and command PUBLISHED gives the current time. Stored
        // PUBLISHED and command PUBLISHED keeps the old time. A command with UNPUBLISHED also
        // keeps the old time, so the time survives unpublishing.
        event.setPublishTime(published && !Status.PUBLISHED.equals(status) ? new Date() : publishTime);
        apply(event);
    }

    @CommandHandler
    public void handle(AnnouncementRemoveCommand command) {
        // Uses the aggregate's own id, the one recorded by the creation event handler.
        apply(new AnnouncementRemovedEvent(id));
    }

    @EventSourcingHandler
    public void on(AnnouncementCreatedEvent event) {
        this.id = event.getId();
        this.status = event.getStatus();
        this.publishTime = event.getPublishTime();
    }

    @EventSourcingHandler
    public void on(AnnouncementUpdatedEvent event) {
        this.status = event.getStatus();
        this.publishTime = event.getPublishTime();
    }

    @EventSourcingHandler
    public void on(AnnouncementRemovedEvent event) {
        markDeleted();
    }
}
