/*
 * Event-sourced Axon aggregate for a shop, holding its complete data in one ShopUpdatedEvent. Each
 * change handler builds the next full data through changed(), edits it, and applies it as a
 * ShopUpdatedEvent, which on(ShopUpdatedEvent) stores as the new state. A general update that
 * changes the name also applies ShopUpdateNameEvent, and the payment-account handlers return the
 * id of the account they handled.
 */
package com.yn.channel.shop.domain;

import static org.axonframework.commandhandling.model.AggregateLifecycle.apply;
import static org.axonframework.commandhandling.model.AggregateLifecycle.markDeleted;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.yn.channel.infrastructure.util.BeanUtils;
import com.yn.channel.shop.api.command.ShopCreateCommand;
import com.yn.channel.shop.api.command.ShopMallSaveCommand;
import com.yn.channel.shop.api.command.ShopPaymentAccountRemoveCommand;
import com.yn.channel.shop.api.command.ShopPaymentAccountSaveCommand;
import com.yn.channel.shop.api.command.ShopRemoveCommand;
import com.yn.channel.shop.api.command.ShopUpdateCommand;
import com.yn.channel.shop.api.command.ShopUpdateTypeCommand;
import com.yn.channel.shop.api.event.ShopCreatedEvent;
import com.yn.channel.shop.api.event.ShopRemovedEvent;
import com.yn.channel.shop.api.event.ShopUpdateNameEvent;
import com.yn.channel.shop.api.event.ShopUpdatedEvent;
import com.yn.channel.shop.api.value.PaymentAccount;
import com.yn.channel.shop.api.value.ShopMall;

import java.util.HashSet;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.axonframework.commandhandling.CommandHandler;
import org.axonframework.commandhandling.model.AggregateIdentifier;
import org.axonframework.eventsourcing.EventSourcingHandler;
import org.axonframework.spring.stereotype.Aggregate;

/**
 * 商铺聚合
 */
@Aggregate
public class Shop {

    @AggregateIdentifier
    private String id;

    /** 商铺的全部资料: 更新事件每次都带上全部资料 */
    private ShopUpdatedEvent shop;

    protected Shop() {
    }

    @CommandHandler
    public Shop(ShopCreateCommand command) {
        ShopCreatedEvent event = new ShopCreatedEvent();
        BeanUtils.copyProperties(command, event);
        if (StringUtils.isBlank(event.getId())) {
            event.setId(UUID.randomUUID().toString());
        }
        apply(event);
    }

    @CommandHandler
    public void handle(ShopUpdateCommand command) {
        // The old name is read before apply, because apply runs on(ShopUpdatedEvent) on this
        // instance at once, after which shop holds the new data.
        String shopName = shop.getShopName();
        apply(changed(command));
        // 改名后商铺的仓库随之改名
        if (!StringUtils.equals(shopName, shop.getShopName())) {
            // Example: renaming A to B publishes both events, while a command with a null shopName
            // keeps A and publishes only the update.
            apply(new ShopUpdateNameEvent(id, shop.getShopName()));
        }
    }

    @CommandHandler
    public void handle(ShopUpdateTypeCommand command) {
        apply(changed(command));
    }

    @CommandHandler
    public void handle(ShopMallSaveCommand command) {
        // Current data, unchanged; the mall object is then replaced whole, so a null area or
        // address in the command becomes null in the mall.
        ShopUpdatedEvent event = changed(null);
        ShopMall shopMall = new ShopMall();
        BeanUtils.copyProperties(command, shopMall);
        event.setShopMall(shopMall);
        apply(event);
    }

    /**
     * @return 收款账户 id
     */
    @CommandHandler
    public String handle(ShopPaymentAccountSaveCommand command) {
        PaymentAccount account = new PaymentAccount();
        BeanUtils.copyProperties(command, account);
        if (StringUtils.isBlank(account.getId())) {
            account.setId(UUID.randomUUID().toString());
        }
        ShopUpdatedEvent event = changed(null);
        // PaymentAccount equality uses only id, and HashSet.add keeps an existing equal element,
        // so the old account must be removed first. Example: stored {id a, accountNo 1} and
        // command {id a, accountNo 2}; remove drops the old account and add stores accountNo 2,
        // whereas without remove the set would keep 1.
        event.getPaymentAccounts().remove(account);
        event.getPaymentAccounts().add(account);
        apply(event);
        return account.getId();
    }

    /**
     * @return 收款账户 id
     */
    @CommandHandler
    public String handle(ShopPaymentAccountRemoveCommand command) {
        ShopUpdatedEvent event = changed(null);
        // An id that is not in the set removes nothing, yet the full event is still applied and
        // the id returned.
        event.getPaymentAccounts().removeIf(account -> command.getId().equals(account.getId()));
        apply(event);
        return command.getId();
    }

    @CommandHandler
    public void handle(ShopRemoveCommand command) {
        apply(new ShopRemovedEvent(id));
    }

    /**
     * 当前资料的副本, changes 中不为空的属性覆盖其上
     */
    private ShopUpdatedEvent changed(Object changes) {
        JSONObject json = (JSONObject) JSON.toJSON(shop);
        if (changes != null) {
            // Fastjson's toJSONString leaves out null fields by default, so only non-null values
            // reach putAll and overwrite. Example: data {shopName A, phone 1} with changes
            // {shopName B, phone null} gives {shopName B, phone 1}.
            json.putAll(JSON.parseObject(JSON.toJSONString(changes)));
        }
        return json.toJavaObject(ShopUpdatedEvent.class);
    }

    @EventSourcingHandler
    public void on(ShopCreatedEvent event) {
        this.id = event.getId();
        this.shop = new ShopUpdatedEvent();
        BeanUtils.copyProperties(event, shop);
        // Starts empty, so the payment-account handlers can add and remove without null checks.
        shop.setPaymentAccounts(new HashSet<>());
    }

    @EventSourcingHandler
    public void on(ShopUpdatedEvent event) {
        this.shop = event;
    }

    @EventSourcingHandler
    public void on(ShopRemovedEvent event) {
        markDeleted();
    }
}
