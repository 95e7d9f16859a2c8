/*
 * Event-sourced order aggregate that holds the whole order as one OrderUpdatedEvent. Creation
 * derives item subtotals and the total before applying OrderCreatedEvent, which sourcing copies
 * into that state; updates and status changes copy the state into a new event, change it and apply
 * it, and sourcing swaps that event in.
 */
package com.yn.channel.order.domain;

import static org.axonframework.commandhandling.model.AggregateLifecycle.apply;
import static org.axonframework.commandhandling.model.AggregateLifecycle.markDeleted;

import com.yn.channel.infrastructure.util.BeanUtils;
import com.yn.channel.order.api.command.OrderAmountCalculateCommand;
import com.yn.channel.order.api.command.OrderCreateCommand;
import com.yn.channel.order.api.command.OrderRemoveCommand;
import com.yn.channel.order.api.command.OrderStatusChangeCommand;
import com.yn.channel.order.api.command.OrderUpdateCommand;
import com.yn.channel.order.api.event.OrderCreatedEvent;
import com.yn.channel.order.api.event.OrderRemovedEvent;
import com.yn.channel.order.api.event.OrderUpdatedEvent;
import com.yn.channel.order.api.value.OrderItem;
import com.yn.channel.order.api.value.OrderStatus;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.axonframework.commandhandling.CommandHandler;
import org.axonframework.commandhandling.model.AggregateIdentifier;
import org.axonframework.eventsourcing.EventSourcingHandler;
import org.axonframework.spring.stereotype.Aggregate;

/**
 * 订单聚合: 保存订单的全部内容, 每次改动都发出带着全部内容的更新事件
 */
@Aggregate
public class Order {

    @AggregateIdentifier
    private String id;

    /**
     * Null until the created event is sourced, so the other handlers need an existing order.
     */
    private OrderUpdatedEvent order;

    protected Order() {
    }

    /**
     * 每个订单项的小计是单价乘数量, 订单总额是小计之和加运费减减免; 新订单的状态为 NORMAL
     */
    @CommandHandler
    public Order(OrderCreateCommand command) {
        OrderCreatedEvent event = new OrderCreatedEvent();
        // Shallow copy: the items are the command's own objects, so the subtotals below are set on
        // them too.
        BeanUtils.copyProperties(command, event);
        if (StringUtils.isBlank(event.getId())) {
            event.setId(UUID.randomUUID().toString());
        }
        // Keeps the loop, amount() and OrderStockHandler's isEmpty check away from null.
        if (event.getOrderItems() == null) {
            event.setOrderItems(new ArrayList<>());
        }
        for (OrderItem item : event.getOrderItems()) {
            // Missing price or quantity counts as zero; 12.50 times 3 gives 37.50.
            item.setAmount(orZero(item.getSalePrice()).multiply(BigDecimal.valueOf(item.getQuantity() == null ? 0 : item.getQuantity())));
        }
        // Items of 37.50 and 10.00 with freight 5 and offset 2 give 5 minus 2 plus 47.50, which is
        // 50.50.
        event.setAmount(amount(event.getOrderItems(), event.getFreight(), event.getOffsetAmount()));
        event.setStatus(OrderStatus.NORMAL);
        event.setCreated(new Date());
        apply(event);
    }

    @CommandHandler
    public void handle(OrderUpdateCommand command) {
        OrderUpdatedEvent event = current();
        // Nulls are written too: an update without freight clears it, and amount() then counts it
        // as zero.
        BeanUtils.copyProperties(command, event);
        event.setAmount(amount(event.getOrderItems(), event.getFreight(), event.getOffsetAmount()));
        apply(event);
    }

    @CommandHandler
    public void handle(OrderStatusChangeCommand command) {
        OrderUpdatedEvent event = current();
        // Any status is accepted, the current one included, and each call applies a full event.
        event.setStatus(command.getStatus());
        apply(event);
    }

    @CommandHandler
    public BigDecimal handle(OrderAmountCalculateCommand command) {
        return order.getAmount();
    }

    @CommandHandler
    public void handle(OrderRemoveCommand command) {
        apply(new OrderRemovedEvent(id));
    }

    private OrderUpdatedEvent current() {
        OrderUpdatedEvent event = new OrderUpdatedEvent();
        // A copy lets the held state change only through sourcing; it is shallow, so the item list
        // stays shared.
        BeanUtils.copyProperties(order, event);
        return event;
    }

    private static BigDecimal amount(Iterable<OrderItem> items, BigDecimal freight, BigDecimal offsetAmount) {
        BigDecimal sum = orZero(freight).subtract(orZero(offsetAmount));
        for (OrderItem item : items) {
            sum = sum.add(orZero(item.getAmount()));
        }
        return sum;
    }

    private static BigDecimal orZero(BigDecimal value) {
        return value == null ? BigDecimal.ZERO : value;
    }

    @EventSourcingHandler
    public void on(OrderCreatedEvent event) {
        this.id = event.getId();
        this.order = new OrderUpdatedEvent();
        // Both event types share property names and types, so every field lands in the state.
        BeanUtils.copyProperties(event, order);
    }

    @EventSourcingHandler
    public void on(OrderUpdatedEvent event) {
        this.order = event;
    }

    @EventSourcingHandler
    public void on(OrderRemovedEvent event) {
        markDeleted();
    }
}
