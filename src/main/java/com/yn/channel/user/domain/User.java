/*
 * Event-sourced user aggregate whose whole profile lives in one UserUpdatedEvent snapshot.
 * Creation applies a UserCreatedEvent, which seeds the snapshot with empty address, invoice,
 * collect and tag sets. The update handlers call changed() for a copy of the snapshot, edit that
 * copy, and apply it as a UserUpdatedEvent, which then replaces the snapshot whole. Handlers must
 * therefore edit only the copy and apply a complete event, or any data missing from it is lost.
 * Removal applies UserRemovedEvent, which marks the aggregate deleted.
 */
package com.yn.channel.user.domain;

import static org.axonframework.commandhandling.model.AggregateLifecycle.apply;
import static org.axonframework.commandhandling.model.AggregateLifecycle.markDeleted;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.yn.channel.common.util.MD5Utils;
import com.yn.channel.infrastructure.util.BeanUtils;
import com.yn.channel.user.api.command.UserAddressRemoveCommand;
import com.yn.channel.user.api.command.UserAddressSaveCommand;
import com.yn.channel.user.api.command.UserAddressSetDefCommand;
import com.yn.channel.user.api.command.UserCollectAddCommand;
import com.yn.channel.user.api.command.UserCollectRemoveCommand;
import com.yn.channel.user.api.command.UserCreateCommand;
import com.yn.channel.user.api.command.UserInvoiceRemoveCommand;
import com.yn.channel.user.api.command.UserInvoiceSaveCommand;
import com.yn.channel.user.api.command.UserInvoiceSetDefCommand;
import com.yn.channel.user.api.command.UserRemoveCommand;
import com.yn.channel.user.api.command.UserUpdateBaseInfoCommand;
import com.yn.channel.user.api.command.UserUpdateCommand;
import com.yn.channel.user.api.command.UserUpdateInfoCommand;
import com.yn.channel.user.api.command.UserUpdateMobileCommand;
import com.yn.channel.user.api.command.UserUpdatePswCommand;
import com.yn.channel.user.api.command.UserUpdateTagCommand;
import com.yn.channel.user.api.event.UserCreatedEvent;
import com.yn.channel.user.api.event.UserRemovedEvent;
import com.yn.channel.user.api.event.UserUpdatedEvent;
import com.yn.channel.user.api.value.Address;
import com.yn.channel.user.api.value.Invoice;
import com.yn.channel.user.api.value.UserAccount;
import com.yn.channel.user.api.value.UserTagMark;

import java.util.Date;
import java.util.HashSet;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.axonframework.commandhandling.CommandHandler;
import org.axonframework.commandhandling.model.AggregateIdentifier;
import org.axonframework.eventsourcing.EventSourcingHandler;
import org.axonframework.spring.stereotype.Aggregate;

/**
 * 用户聚合: 资料、登录账户、收货地址、发票、收藏和标签
 */
@Aggregate
public class User {

    @AggregateIdentifier
    private String id;

    /** 用户的全部资料: 更新事件每次都带上全部资料 */
    private UserUpdatedEvent user;

    /**
     * No-argument constructor that Axon uses to build an empty aggregate before replaying the
     * user's events.
     */
    protected User() {
    }

    @CommandHandler
    public User(UserCreateCommand command) {
        UserCreatedEvent event = new UserCreatedEvent();
        BeanUtils.copyProperties(command, event);
        if (StringUtils.isBlank(event.getId())) {
            // A blank id is replaced with a random UUID, so the created event always carries an
            // id.
            event.setId(UUID.randomUUID().toString());
        }
        // The login account is the mobile number. The plain password is hashed here, and
        // UserCreatedEvent has no plain-password field. A blank password leaves the hash and salt
        // null.
        event.setUserAccount(account(command.getMobile(), command.getPassword()));
        // Creation time is taken when the command is handled, so replaying the event keeps the
        // same value.
        event.setCreated(new Date());
        apply(event);
    }

    @CommandHandler
    public void handle(UserUpdateCommand command) {
        // Merges the command's non-null name and head portrait over the snapshot. Its id equals
        // the snapshot id, so overwriting that key changes nothing.
        apply(changed(command));
    }

    @CommandHandler
    public void handle(UserUpdateBaseInfoCommand command) {
        apply(changed(command));
    }

    @CommandHandler
    public void handle(UserUpdateInfoCommand command) {
        // userId has no matching property in UserUpdatedEvent, so only name and head portrait take
        // effect.
        apply(changed(command));
    }

    @CommandHandler
    public void handle(UserUpdateTagCommand command) {
        // Starts from an unchanged copy. Tags begin as an empty set in the created handler, and
        // each copy keeps the set.
        UserUpdatedEvent event = changed(null);
        // A SAVE of an existing tag, or a DELETE of a missing one, leaves the set unchanged, yet
        // an event is still applied.
        if (UserTagMark.SAVE.equals(command.getMark())) {
            event.getTags().add(command.getTag());
        } else if (UserTagMark.DELETE.equals(command.getMark())) {
            event.getTags().remove(command.getTag());
        }
        apply(event);
    }

    /**
     * 手机号即登录账号, 一同修改
     */
    @CommandHandler
    public void handle(UserUpdateMobileCommand command) {
        UserUpdatedEvent event = changed(null);
        event.setMobile(command.getNewMobile());
        // The password hash and salt do not depend on the account, so changing the account alone
        // keeps the old password valid.
        event.getUserAccount().setAccount(command.getNewMobile());
        apply(event);
    }

    @CommandHandler
    public void handle(UserUpdatePswCommand command) {
        UserUpdatedEvent event = changed(null);
        // account() draws a new salt, so the stored hash changes even when the new password equals
        // the old one.
        event.setUserAccount(account(event.getUserAccount().getAccount(), command.getPassword()));
        apply(event);
    }

    /**
     * @return 收货地址 id
     */
    @CommandHandler
    public String handle(UserAddressSaveCommand command) {
        Address address = new Address();
        BeanUtils.copyProperties(command, address);
        if (StringUtils.isBlank(address.getId())) {
            // A blank id means a new address with a random UUID. A given id replaces the stored
            // address with that id, or adds the address if none matches.
            address.setId(UUID.randomUUID().toString());
        }
        UserUpdatedEvent event = changed(null);
        // 默认地址只有一个
        if (Boolean.TRUE.equals(address.getIsDefAddress())) {
            // Flags can be changed on set members safely because Address hashCode uses only id.
            event.getAddresses().forEach(a -> a.setIsDefAddress(false));
        }
        // HashSet.add keeps an existing equal element, so the old address with this id is removed
        // first. Otherwise the new field values would be dropped.
        event.getAddresses().remove(address);
        event.getAddresses().add(address);
        apply(event);
        // Returns the generated or given id, so callers learn the id of a new address.
        return address.getId();
    }

    @CommandHandler
    public String handle(UserAddressRemoveCommand command) {
        UserUpdatedEvent event = changed(null);
        // An unknown id removes nothing, but an event is still applied and the id is still
        // returned.
        event.getAddresses().removeIf(a -> command.getId().equals(a.getId()));
        apply(event);
        return command.getId();
    }

    @CommandHandler
    public String handle(UserAddressSetDefCommand command) {
        UserUpdatedEvent event = changed(null);
        // Every address is reset, and only the one with this id stays default. With an unknown id,
        // no address is default afterwards.
        event.getAddresses().forEach(a -> a.setIsDefAddress(command.getId().equals(a.getId())));
        apply(event);
        return command.getId();
    }

    /**
     * @return 发票 id
     */
    @CommandHandler
    public String handle(UserInvoiceSaveCommand command) {
        Invoice invoice = new Invoice();
        BeanUtils.copyProperties(command, invoice);
        if (StringUtils.isBlank(invoice.getId())) {
            invoice.setId(UUID.randomUUID().toString());
        }
        UserUpdatedEvent event = changed(null);
        // 默认发票只有一个
        if (Boolean.TRUE.equals(invoice.getIsDefInvoice())) {
            // Invoice hashCode uses only id, so flags can be changed on set members without
            // breaking the set.
            event.getInvoices().forEach(i -> i.setIsDefInvoice(false));
        }
        // The old invoice with the same id is removed first, because HashSet.add would keep it and
        // drop the new values.
        event.getInvoices().remove(invoice);
        event.getInvoices().add(invoice);
        apply(event);
        return invoice.getId();
    }

    @CommandHandler
    public String handle(UserInvoiceRemoveCommand command) {
        UserUpdatedEvent event = changed(null);
        event.getInvoices().removeIf(i -> command.getId().equals(i.getId()));
        apply(event);
        return command.getId();
    }

    @CommandHandler
    public String handle(UserInvoiceSetDefCommand command) {
        UserUpdatedEvent event = changed(null);
        // Only the invoice with this id stays default. An unknown id leaves none default.
        event.getInvoices().forEach(i -> i.setIsDefInvoice(command.getId().equals(i.getId())));
        apply(event);
        return command.getId();
    }

    @CommandHandler
    public void handle(UserCollectAddCommand command) {
        UserUpdatedEvent event = changed(null);
        // removeAll followed by addAll replaces entries per goodsId. For example, a stored collect
        // for goods G with an old price is swapped for the command's G entry, and goods not yet
        // collected are added.
        event.getCollects().removeAll(command.getCollects());
        event.getCollects().addAll(command.getCollects());
        apply(event);
    }

    @CommandHandler
    public void handle(UserCollectRemoveCommand command) {
        UserUpdatedEvent event = changed(null);
        // Goods ids that are not in the collect set are ignored.
        event.getCollects().removeIf(c -> command.getGoodsIds().contains(c.getGoodsId()));
        apply(event);
    }

    @CommandHandler
    public void handle(UserRemoveCommand command) {
        // Uses the aggregate's own id for the removed event.
        apply(new UserRemovedEvent(id));
    }

    /**
     * 登录账户: 账号为手机号, 有密码时存 md5(md5(明文) + 盐)
     */
    private static UserAccount account(String account, String password) {
        UserAccount userAccount = new UserAccount();
        userAccount.setAccount(account);
        // A blank password leaves both password and salt null, giving an account with no password
        // set.
        if (StringUtils.isNotBlank(password)) {
            // The salt is a random UUID with its hyphens removed, 32 hex characters, drawn fresh
            // on each call.
            userAccount.setPasswordSalt(UUID.randomUUID().toString().replace("-", ""));
            // Hashes the plain password once with MD5Utils.md5, then combines that hash with the
            // salt.
            userAccount.setPassword(MD5Utils.md5AndSalt(MD5Utils.md5(password), userAccount.getPasswordSalt()));
        }
        return userAccount;
    }

    /**
     * 当前资料的副本, changes 中不为空的属性覆盖其上
     */
    private UserUpdatedEvent changed(Object changes) {
        // Converts the snapshot to a JSON tree and later back into a new object, so edits to the
        // result never touch the snapshot until the event is applied.
        JSONObject json = (JSONObject) JSON.toJSON(user);
        if (changes != null) {
            // fastjson leaves null fields out when serializing, so only the non-null properties of
            // changes overwrite. For example, a snapshot name A with changes name null and
            // headPortrait p gives name A and headPortrait p. An empty string is not null and does
            // overwrite.
            json.putAll(JSON.parseObject(JSON.toJSONString(changes)));
        }
        return json.toJavaObject(UserUpdatedEvent.class);
    }

    @EventSourcingHandler
    public void on(UserCreatedEvent event) {
        this.id = event.getId();
        // The matching properties of UserCreatedEvent seed the snapshot. UserUpdatedEvent has no
        // created property, so the creation time is not held here.
        this.user = new UserUpdatedEvent();
        BeanUtils.copyProperties(event, user);
        // Empty collections let later handlers add and remove entries without null checks.
        user.setAddresses(new HashSet<>());
        user.setInvoices(new HashSet<>());
        user.setCollects(new HashSet<>());
        user.setTags(new HashSet<>());
    }

    @EventSourcingHandler
    public void on(UserUpdatedEvent event) {
        // Replaces the snapshot whole, which is why every UserUpdatedEvent must carry the full
        // data.
        this.user = event;
    }

    @EventSourcingHandler
    public void on(UserRemovedEvent event) {
        markDeleted();
    }
}
