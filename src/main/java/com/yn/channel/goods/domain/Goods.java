/*
 * Event-sourced goods aggregate that keeps its latest full data in current. Creation fills a blank
 * id with a UUID, and the created event's handler copies the data into current. A full update
 * builds its event from the command alone. The price and on-sale commands copy current and change
 * one field. Every applied update event becomes the new current, and removal marks the aggregate
 * deleted.
 */
package com.yn.channel.goods.domain;

import static org.axonframework.commandhandling.model.AggregateLifecycle.apply;
import static org.axonframework.commandhandling.model.AggregateLifecycle.markDeleted;

import com.yn.channel.goods.api.command.GoodsCreateCommand;
import com.yn.channel.goods.api.command.GoodsRemoveCommand;
import com.yn.channel.goods.api.command.GoodsUpdateCommand;
import com.yn.channel.goods.api.command.GoodsUpdateCurrentPriceCommand;
import com.yn.channel.goods.api.command.GoodsUpdateOnSaleCommand;
import com.yn.channel.goods.api.event.GoodsCreatedEvent;
import com.yn.channel.goods.api.event.GoodsRemovedEvent;
import com.yn.channel.goods.api.event.GoodsUpdatedEvent;
import com.yn.channel.infrastructure.util.BeanUtils;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.axonframework.commandhandling.CommandHandler;
import org.axonframework.commandhandling.model.AggregateIdentifier;
import org.axonframework.eventsourcing.EventSourcingHandler;
import org.axonframework.spring.stereotype.Aggregate;

/**
 * 商品聚合
 */
@Aggregate
public class Goods {

    /**
     * Set only when GoodsCreatedEvent is applied or replayed.
     */
    @AggregateIdentifier
    private String id;

    /** 商品当前的数据: 改价、上下架只改其中一项, 其余据此补全更新事件 */
    private GoodsUpdatedEvent current;

    /**
     * No-argument constructor Axon uses before replaying events.
     */
    protected Goods() {
    }

    @CommandHandler
    public Goods(GoodsCreateCommand command) {
        GoodsCreatedEvent event = new GoodsCreatedEvent();
        BeanUtils.copyProperties(command, event);
        // A null, empty or whitespace id is replaced by a random UUID.
        if (StringUtils.isBlank(event.getId())) {
            event.setId(UUID.randomUUID().toString());
        }
        apply(event);
    }

    @CommandHandler
    public void handle(GoodsUpdateCommand command) {
        // Starts empty rather than from current, so the command must carry every field it wants to
        // keep.
        GoodsUpdatedEvent event = new GoodsUpdatedEvent();
        BeanUtils.copyProperties(command, event);
        apply(event);
    }

    @CommandHandler
    public void handle(GoodsUpdateCurrentPriceCommand command) {
        GoodsUpdatedEvent event = new GoodsUpdatedEvent();
        // A new event is needed, because current is the last applied event and must not be edited
        // in place.
        BeanUtils.copyProperties(current, event);
        // Replaces the whole map: current {A: 10, B: 12} with command {A: 9} yields {A: 9}, and
        // B's price is dropped.
        event.setSkuCurrentPrice(command.getSkuCurrentPrice());
        apply(event);
    }

    @CommandHandler
    public void handle(GoodsUpdateOnSaleCommand command) {
        GoodsUpdatedEvent event = new GoodsUpdatedEvent();
        // Only onSale changes; a null onSale in the command makes it null.
        BeanUtils.copyProperties(current, event);
        event.setOnSale(command.getOnSale());
        apply(event);
    }

    @CommandHandler
    public void handle(GoodsRemoveCommand command) {
        // Uses the aggregate's own id for the removed event.
        apply(new GoodsRemovedEvent(id));
    }

    @EventSourcingHandler
    public void on(GoodsCreatedEvent event) {
        this.id = event.getId();
        // Creation data becomes the first snapshot that the price and on-sale commands build on.
        this.current = new GoodsUpdatedEvent();
        BeanUtils.copyProperties(event, current);
    }

    @EventSourcingHandler
    public void on(GoodsUpdatedEvent event) {
        // Keeps the applied event itself, so the price and on-sale commands copy it rather than
        // edit it.
        this.current = event;
    }

    @EventSourcingHandler
    public void on(GoodsRemovedEvent event) {
        markDeleted();
    }
}
