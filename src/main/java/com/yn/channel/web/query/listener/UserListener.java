/*
 * Maintains the user read model from user events and from payment events. Creation copies the
 * event and applies the metadata. Updates merge three collections before copying the remaining
 * fields. Each paid payment is found through its order to reach the buyer, whose spending totals
 * are then raised. Removal deletes by id.
 */
package com.yn.channel.web.query.listener;

import com.yn.channel.infrastructure.util.BeanUtils;
import com.yn.channel.payment.api.event.PaymentPaidEvent;
import com.yn.channel.query.entry.OrderEntry;
import com.yn.channel.query.entry.UserEntry;
import com.yn.channel.query.repository.OrderEntryRepository;
import com.yn.channel.query.repository.UserEntryRepository;
import com.yn.channel.user.api.event.UserCreatedEvent;
import com.yn.channel.user.api.event.UserRemovedEvent;
import com.yn.channel.user.api.event.UserUpdatedEvent;

import java.util.Date;
import java.util.HashSet;

import org.axonframework.eventhandling.EventHandler;
import org.axonframework.messaging.MetaData;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class UserListener {
    @Autowired
    UserEntryRepository repository;
    @Autowired
    OrderEntryRepository orderRepository;

    @EventHandler
    public void on(UserCreatedEvent event, MetaData metaData) {
        UserEntry entry = new UserEntry();
        BeanUtils.copyProperties(event, entry);
        entry.applyDataFromMetaData(metaData);
        repository.save(entry);
    }

    @EventHandler
    public void on(UserUpdatedEvent event, MetaData metaData) {
        UserEntry entry = repository.findOne(event.getId());
        // Empty or null collections are replaced by fresh sets, so each of the three merges below
        // can add to them.
        if (CollectionUtils.isEmpty(entry.getAddresses())) {
            entry.setAddresses(new HashSet<>());
        }
        if (CollectionUtils.isEmpty(entry.getInvoices())) {
            entry.setInvoices(new HashSet<>());
        }
        if (CollectionUtils.isEmpty(entry.getCollects())) {
            entry.setCollects(new HashSet<>());
        }

        // For each collection, items equal to ones in the event are removed and the event's
        // versions added. Items the event omits stay, and an empty event collection changes
        // nothing. Example: stored addresses {a, b} with event {b'} where b' equals b gives {a,
        // b'}.
        if (!CollectionUtils.isEmpty(event.getAddresses())) {
            if (!CollectionUtils.isEmpty(entry.getAddresses())) {
                entry.getAddresses().removeAll(event.getAddresses());
            }
            entry.getAddresses().addAll(event.getAddresses());
        }

        if (!CollectionUtils.isEmpty(event.getInvoices())) {
            if (!CollectionUtils.isEmpty(entry.getInvoices())) {
                entry.getInvoices().removeAll(event.getInvoices());
            }
            entry.getInvoices().addAll(event.getInvoices());
        }

        if (!CollectionUtils.isEmpty(event.getCollects())) {
            if (!CollectionUtils.isEmpty(entry.getCollects())) {
                entry.getCollects().removeAll(event.getCollects());
            }
            entry.getCollects().addAll(event.getCollects());
        }

        // The other fields are copied only after the three collection merges.
        BeanUtils.copyProperties(event, entry);
        repository.save(entry);
    }

    @EventHandler
    public void on(PaymentPaidEvent event, MetaData metaData) {
        // The payment event carries no user id, so the order is loaded to find the buyer.
        OrderEntry order = orderRepository.findOne(event.getOrderId());
        UserEntry entry = repository.findOne(order.getUserId());
        // A null total becomes the payment amount; otherwise the amount is added. Example: 100
        // plus a 30 payment gives 130, and a null purchase count becomes 1.
        entry.setAmount(entry.getAmount() == null ? event.getAmount() : entry.getAmount().add(event.getAmount()));
        entry.setPurchaseTimes(entry.getPurchaseTimes() == null ? 1 : entry.getPurchaseTimes() + 1);
        // The last purchase time is taken from this handler's clock when the event is processed,
        // not from the event.
        entry.setLastPurchaseTime(new Date());
        repository.save(entry);
    }

    @EventHandler
    public void on(UserRemovedEvent event, MetaData metaData) {
        repository.delete(event.getId());
    }

}
