/*
 * Maintains OrderEntry documents from order events and from payment and shipping events that carry
 * an order id. Order events create, overwrite or delete the entry. Payment and shipping events
 * only set its pay or shipping status, so the order must have been created before they arrive.
 * Each status handler overwrites the current value without checking it, moving pay status to PAID
 * and shipping status to SHIPPED or RECEIVED.
 */
package com.yn.channel.web.query.listener;

import com.yn.channel.infrastructure.util.BeanUtils;
import com.yn.channel.order.api.event.OrderCreatedEvent;
import com.yn.channel.order.api.event.OrderRemovedEvent;
import com.yn.channel.order.api.event.OrderUpdatedEvent;
import com.yn.channel.payment.api.event.PaymentPaidEvent;
import com.yn.channel.query.entry.OrderEntry;
import com.yn.channel.query.repository.OrderEntryRepository;
import com.yn.channel.query.value.OrderPayStatus;
import com.yn.channel.query.value.OrderShippingStatus;
import com.yn.channel.shipping.api.event.ShippingCreatedEvent;
import com.yn.channel.shipping.api.event.ShippingReceivedEvent;

import org.axonframework.eventhandling.EventHandler;
import org.axonframework.messaging.MetaData;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class OrderListener {

    @Autowired
    OrderEntryRepository repository;

    @EventHandler
    public void on(OrderCreatedEvent event, MetaData metaData) {
        OrderEntry orderEntry = new OrderEntry();
        BeanUtils.copyProperties(event, orderEntry);
        orderEntry.applyDataFromMetaData(metaData);
        // Every new order starts as UNPAID and UNSHIPPED. Both values are set after the copy and
        // the metadata, so neither of those can leave a different starting status.
        orderEntry.setPayStatus(OrderPayStatus.UNPAID);
        orderEntry.setShippingStatus(OrderShippingStatus.UNSHIPPED);
        repository.save(orderEntry);
    }

    @EventHandler
    public void on(OrderUpdatedEvent event, MetaData metaData) {
        OrderEntry orderEntry = repository.findOne(event.getId());
        // Pay and shipping status are not set by this handler.
        BeanUtils.copyProperties(event, orderEntry);
        repository.save(orderEntry);
    }

    @EventHandler
    public void on(OrderRemovedEvent event, MetaData metaData) {
        repository.delete(event.getId());
    }

    @EventHandler
    public void on(PaymentPaidEvent event, MetaData metaData) {
        // The order is found by the payment's order id, not by the payment's own id. The payment
        // record itself is kept by PaymentListener.
        OrderEntry orderEntry = repository.findOne(event.getOrderId());
        orderEntry.setPayStatus(OrderPayStatus.PAID);
        repository.save(orderEntry);
    }

    @EventHandler
    public void on(ShippingCreatedEvent event, MetaData metaData){
        // ShippingListener also handles ShippingCreatedEvent and stores the shipping record. This
        // handler only marks the related order as SHIPPED.
        OrderEntry orderEntry = repository.findOne(event.getOrderId());
        orderEntry.setShippingStatus(OrderShippingStatus.SHIPPED);
        repository.save(orderEntry);
    }
    @EventHandler
    public void on(ShippingReceivedEvent event, MetaData metaData){
        // RECEIVED is written whatever the current status is, even if no SHIPPED status was
        // recorded before.
        OrderEntry orderEntry = repository.findOne(event.getOrderId());
        orderEntry.setShippingStatus(OrderShippingStatus.RECEIVED);
        repository.save(orderEntry);
    }
}
