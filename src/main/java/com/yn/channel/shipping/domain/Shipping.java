/*
 * Event-sourced Axon aggregate for one shipment, keeping the shipment's whole content in a
 * ShippingUpdatedEvent. The created event is copied into that holder, and each update builds a new
 * full event from the holder overlaid with the command, which then replaces it. Receiving reads
 * the stored order id into its event, and removal marks the aggregate deleted.
 */
package com.yn.channel.shipping.domain;

import static org.axonframework.commandhandling.model.AggregateLifecycle.apply;
import static org.axonframework.commandhandling.model.AggregateLifecycle.markDeleted;

import com.yn.channel.infrastructure.util.BeanUtils;
import com.yn.channel.shipping.api.command.ShippingCreateCommand;
import com.yn.channel.shipping.api.command.ShippingReceiveCommand;
import com.yn.channel.shipping.api.command.ShippingRemoveCommand;
import com.yn.channel.shipping.api.command.ShippingUpdateCommand;
import com.yn.channel.shipping.api.event.ShippingCreatedEvent;
import com.yn.channel.shipping.api.event.ShippingReceivedEvent;
import com.yn.channel.shipping.api.event.ShippingRemovedEvent;
import com.yn.channel.shipping.api.event.ShippingUpdatedEvent;

import java.util.Date;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.axonframework.commandhandling.CommandHandler;
import org.axonframework.commandhandling.model.AggregateIdentifier;
import org.axonframework.eventsourcing.EventSourcingHandler;
import org.axonframework.spring.stereotype.Aggregate;

/**
 * 发货聚合: 保存发货的全部内容; 收货时发出已收货, 订单由此变为已收货
 */
@Aggregate
public class Shipping {

    @AggregateIdentifier
    private String id;

    /**
     * The full current content, used as the base of the next update.
     */
    private ShippingUpdatedEvent shipping;

    protected Shipping() {
    }

    @CommandHandler
    public Shipping(ShippingCreateCommand command) {
        ShippingCreatedEvent event = new ShippingCreatedEvent();
        BeanUtils.copyProperties(command, event);
        // The id and time are fixed in the event here, so replays reuse them instead of drawing
        // new values.
        if (StringUtils.isBlank(event.getId())) {
            event.setId(UUID.randomUUID().toString());
        }
        event.setCreated(new Date());
        apply(event);
    }

    @CommandHandler
    public void handle(ShippingUpdateCommand command) {
        ShippingUpdatedEvent event = new ShippingUpdatedEvent();
        // Stored content is copied first and the command over it, so orderId, orderSn,
        // warehouseId, items and created, which the command lacks, carry over from shipping.
        BeanUtils.copyProperties(shipping, event);
        BeanUtils.copyProperties(command, event);
        apply(event);
    }

    @CommandHandler
    public void handle(ShippingReceiveCommand command) {
        // The order id comes from stored state, because the command carries only the shipment id.
        apply(new ShippingReceivedEvent(id, shipping.getOrderId()));
    }

    @CommandHandler
    public void handle(ShippingRemoveCommand command) {
        apply(new ShippingRemovedEvent(id));
    }

    @EventSourcingHandler
    public void on(ShippingCreatedEvent event) {
        this.id = event.getId();
        // Converted to the update type, so both sourcing paths leave the same kind of object in
        // shipping.
        this.shipping = new ShippingUpdatedEvent();
        BeanUtils.copyProperties(event, shipping);
    }

    @EventSourcingHandler
    public void on(ShippingUpdatedEvent event) {
        this.shipping = event;
    }

    @EventSourcingHandler
    public void on(ShippingRemovedEvent event) {
        markDeleted();
    }
}
