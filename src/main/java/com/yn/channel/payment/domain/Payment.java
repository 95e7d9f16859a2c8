/*
 * Event-sourced payment aggregate: command handlers turn commands into events and apply them, and
 * the event-sourcing handlers rebuild state from those events on replay. State is one
 * PaymentUpdatedEvent snapshot; the update and status handlers copy it, change fields and apply
 * the copy, so the created event must have set it first. A status change to SUCC from any other
 * status also applies a PaymentPaidEvent, which no handler here reads. Removal applies an event
 * whose replay marks the aggregate deleted.
 */
package com.yn.channel.payment.domain;

import static org.axonframework.commandhandling.model.AggregateLifecycle.apply;
import static org.axonframework.commandhandling.model.AggregateLifecycle.markDeleted;

import com.yn.channel.infrastructure.util.BeanUtils;
import com.yn.channel.payment.api.command.PaymentCreateCommand;
import com.yn.channel.payment.api.command.PaymentRemoveCommand;
import com.yn.channel.payment.api.command.PaymentStatusUpdateCommand;
import com.yn.channel.payment.api.command.PaymentUpdateCommand;
import com.yn.channel.payment.api.event.PaymentCreatedEvent;
import com.yn.channel.payment.api.event.PaymentPaidEvent;
import com.yn.channel.payment.api.event.PaymentRemovedEvent;
import com.yn.channel.payment.api.event.PaymentUpdatedEvent;
import com.yn.channel.payment.api.value.PaymentStatus;

import java.util.Date;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.axonframework.commandhandling.CommandHandler;
import org.axonframework.commandhandling.model.AggregateIdentifier;
import org.axonframework.eventsourcing.EventSourcingHandler;
import org.axonframework.spring.stereotype.Aggregate;

/**
 * 支付聚合: 保存支付的全部内容; 支付成功时发出支付已完成, 订单由此变为已支付
 */
@Aggregate
public class Payment {

    /**
     * Set only by on(PaymentCreatedEvent), which runs during apply in the constructor, so it is
     * filled before any later command.
     */
    @AggregateIdentifier
    private String id;

    /**
     * Current state; command handlers edit copies from current(), and only on(PaymentUpdatedEvent)
     * replaces it.
     */
    private PaymentUpdatedEvent payment;

    protected Payment() {
    }

    /**
     * Builds the created event from the command, fills a blank id with a random UUID, forces WAIT
     * and stamps the time; apply then runs on(PaymentCreatedEvent) to set id and state.
     */
    @CommandHandler
    public Payment(PaymentCreateCommand command) {
        PaymentCreatedEvent event = new PaymentCreatedEvent();
        BeanUtils.copyProperties(command, event);
        if (StringUtils.isBlank(event.getId())) {
            event.setId(UUID.randomUUID().toString());
        }
        event.setStatus(PaymentStatus.WAIT);
        event.setCreated(new Date());
        apply(event);
    }

    @CommandHandler
    public void handle(PaymentUpdateCommand command) {
        // Start from the full state so the updated event keeps order, amount, fees and status,
        // with the command's fields copied over them.
        PaymentUpdatedEvent event = current();
        BeanUtils.copyProperties(command, event);
        apply(event);
    }

    /**
     * 只有第一次变为 SUCC 时发出支付已完成
     */
    @CommandHandler
    public void handle(PaymentStatusUpdateCommand command) {
        // Read the old status before the event replaces it: WAIT→SUCC gives true, while SUCC→SUCC
        // and SUCC→FAIL give false, so the paid event is not repeated.
        boolean paid = PaymentStatus.SUCC.equals(command.getStatus()) && !PaymentStatus.SUCC.equals(payment.getStatus());
        PaymentUpdatedEvent event = current();
        event.setStatus(command.getStatus());
        apply(event);
        // Runs after the status event is applied, and copies from that event, so id, orderId and
        // amount come from the new snapshot.
        if (paid) {
            PaymentPaidEvent paidEvent = new PaymentPaidEvent();
            BeanUtils.copyProperties(event, paidEvent);
            apply(paidEvent);
        }
    }

    @CommandHandler
    public void handle(PaymentRemoveCommand command) {
        // Uses the aggregate's own id; the command's id has already routed it to this same
        // aggregate.
        apply(new PaymentRemovedEvent(id));
    }

    /**
     * Copies the state into a new event object, so callers can change it without touching state
     * until the event is applied.
     */
    private PaymentUpdatedEvent current() {
        PaymentUpdatedEvent event = new PaymentUpdatedEvent();
        BeanUtils.copyProperties(payment, event);
        return event;
    }

    /**
     * First event of every payment: sets the identifier and builds the initial snapshot from the
     * created fields.
     */
    @EventSourcingHandler
    public void on(PaymentCreatedEvent event) {
        this.id = event.getId();
        this.payment = new PaymentUpdatedEvent();
        BeanUtils.copyProperties(event, payment);
    }

    @EventSourcingHandler
    public void on(PaymentUpdatedEvent event) {
        // Keeps the event object itself as the new state rather than a copy.
        this.payment = event;
    }

    @EventSourcingHandler
    public void on(PaymentRemovedEvent event) {
        // After this, the framework treats the aggregate as deleted.
        markDeleted();
    }
}
