/*
 * Event-sourced admin aggregate that turns admin commands into created, updated and removed
 * events. Every update handler copies the stored snapshot through next(), changes a few fields and
 * applies the result through update(), which attaches the channelId held since creation as
 * metadata. The event sourcing handlers rebuild id, channelId and the current snapshot, so
 * creation must come first and each later change builds on the last applied snapshot. Removal
 * marks the aggregate deleted, after which Axon no longer loads it for commands.
 */
package com.yn.channel.admin.domain;

import static org.axonframework.commandhandling.model.AggregateLifecycle.apply;
import static org.axonframework.commandhandling.model.AggregateLifecycle.markDeleted;

import com.yn.channel.admin.api.command.AdminCreateCommand;
import com.yn.channel.admin.api.command.AdminRemoveCommand;
import com.yn.channel.admin.api.command.AdminSaveRoleCommand;
import com.yn.channel.admin.api.command.AdminUpdateCommand;
import com.yn.channel.admin.api.command.AdminUpdateInfoCommand;
import com.yn.channel.admin.api.command.AdminUpdateLastLoginTokenCommand;
import com.yn.channel.admin.api.command.AdminUpdateMobileCommand;
import com.yn.channel.admin.api.command.AdminUpdatePasswordCommand;
import com.yn.channel.admin.api.event.AdminCreatedEvent;
import com.yn.channel.admin.api.event.AdminRemovedEvent;
import com.yn.channel.admin.api.event.AdminUpdatedEvent;
import com.yn.channel.admin.api.value.Account;
import com.yn.channel.common.util.MD5Utils;
import com.yn.channel.infrastructure.util.BeanUtils;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.axonframework.commandhandling.CommandHandler;
import org.axonframework.commandhandling.model.AggregateIdentifier;
import org.axonframework.eventsourcing.EventSourcingHandler;
import org.axonframework.messaging.MetaData;
import org.axonframework.spring.stereotype.Aggregate;

/**
 * 管理员聚合. 每个事件都带上管理员所属渠道的元数据 channelId, 供查询端使用;
 * 更新事件带管理员的全部资料
 */
@Aggregate
public class Admin {

    @AggregateIdentifier
    private String id;

    /**
     * The channel taken from the creation event's metadata. It is sent again as metadata on every
     * later event.
     */
    private String channelId;

    /** 当前资料 */
    private AdminUpdatedEvent current;

    /**
     * No-arg constructor that Axon uses to rebuild the aggregate from its events.
     */
    protected Admin() {
    }

    /**
     * Creation handler. It fills the event from the command, generates a UUID id when none was
     * given, and builds the account with the mobile number as login name.
     */
    @CommandHandler
    public Admin(AdminCreateCommand command, MetaData metaData) {
        AdminCreatedEvent event = new AdminCreatedEvent();
        BeanUtils.copyProperties(command, event);
        if (StringUtils.isBlank(event.getId())) {
            event.setId(UUID.randomUUID().toString());
        }
        Account account = new Account();
        account.setLoginAccount(command.getMobile());
        // The salt is a fresh UUID with its four dashes removed, so it has 32 hex characters
        // instead of 36.
        account.setSalt(UUID.randomUUID().toString().replace("-", ""));
        // The stored hash is md5AndSalt of the MD5 of the plain password and the salt. The
        // update-password handler repeats this exact recipe, so both places must change together.
        account.setPassword(MD5Utils.md5AndSalt(MD5Utils.md5(command.getPassword()), account.getSalt()));
        event.setAccount(account);
        // The channel comes from the command when given, otherwise from the dispatch metadata key
        // channelId. Either way it is attached to the event metadata so the sourcing handler can
        // record it.
        String channel = StringUtils.isNotBlank(command.getChannelId()) ? command.getChannelId() : (String) metaData.get("channelId");
        apply(event, MetaData.with("channelId", channel));
    }

    /**
     * Replaces name and roles together. A null in the command becomes null in the new snapshot.
     */
    @CommandHandler
    public void handle(AdminUpdateCommand command) {
        AdminUpdatedEvent event = next();
        event.setName(command.getName());
        event.setRoles(command.getRoles());
        update(event);
    }

    @CommandHandler
    public void handle(AdminUpdateInfoCommand command) {
        AdminUpdatedEvent event = next();
        event.setName(command.getName());
        update(event);
    }

    @CommandHandler
    public void handle(AdminSaveRoleCommand command) {
        AdminUpdatedEvent event = next();
        event.setRoles(command.getRoles());
        update(event);
    }

    /**
     * Copies the current account first so that loginAccount and salt stay. Only the password is
     * rehashed, using the old salt.
     */
    @CommandHandler
    public void handle(AdminUpdatePasswordCommand command) {
        AdminUpdatedEvent event = next();
        Account account = new Account();
        BeanUtils.copyProperties(current.getAccount(), account);
        account.setPassword(MD5Utils.md5AndSalt(MD5Utils.md5(command.getPassword()), account.getSalt()));
        event.setAccount(account);
        update(event);
    }

    /**
     * The new mobile becomes both the admin's mobile and the account login name, which keeps the
     * two in step.
     */
    @CommandHandler
    public void handle(AdminUpdateMobileCommand command) {
        AdminUpdatedEvent event = next();
        Account account = new Account();
        BeanUtils.copyProperties(current.getAccount(), account);
        account.setLoginAccount(command.getNewMobile());
        event.setMobile(command.getNewMobile());
        event.setAccount(account);
        update(event);
    }

    @CommandHandler
    public void handle(AdminUpdateLastLoginTokenCommand command) {
        AdminUpdatedEvent event = next();
        event.setLastLoginToken(command.getLastLoginToken());
        update(event);
    }

    @CommandHandler
    public void handle(AdminRemoveCommand command) {
        // Uses the stored id and channelId rather than the command, so this event carries the same
        // channel metadata as the others.
        apply(new AdminRemovedEvent(id), MetaData.with("channelId", channelId));
    }

    /** 以当前资料为底的更新事件 */
    private AdminUpdatedEvent next() {
        // A fresh event object filled from current. Setters on it leave current untouched until
        // apply replaces the snapshot.
        AdminUpdatedEvent event = new AdminUpdatedEvent();
        BeanUtils.copyProperties(current, event);
        return event;
    }

    private void update(AdminUpdatedEvent event) {
        // Every update event goes out with the channelId recorded at creation in its metadata.
        apply(event, MetaData.with("channelId", channelId));
    }

    /**
     * Runs on creation and on replay. It records the id and channel and seeds current from the
     * created event, so lastLoginToken starts null.
     */
    @EventSourcingHandler
    public void on(AdminCreatedEvent event, MetaData metaData) {
        this.id = event.getId();
        this.channelId = (String) metaData.get("channelId");
        this.current = new AdminUpdatedEvent();
        BeanUtils.copyProperties(event, current);
    }

    /**
     * Stores the applied event itself as the snapshot. next() copies it before any change is made.
     */
    @EventSourcingHandler
    public void on(AdminUpdatedEvent event) {
        this.current = event;
    }

    /**
     * After this, Axon treats the aggregate as deleted and will not load it for further commands.
     */
    @EventSourcingHandler
    public void on(AdminRemovedEvent event) {
        markDeleted();
    }
}
