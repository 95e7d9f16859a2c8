/*
 * Event-sourced shopping cart aggregate that keeps its id and its current item set. Every item
 * command computes the whole new set from the stored one and emits it as a CartUpdatedEvent, whose
 * sourcing handler swaps in the new set. Applying events is therefore the only way the stored set
 * changes. Creation and the update command both replace a null set with an empty one, which the
 * append and remove-items handlers rely on when they iterate the stored set.
 */
package com.yn.channel.cart.domain;

import static org.axonframework.commandhandling.model.AggregateLifecycle.apply;
import static org.axonframework.commandhandling.model.AggregateLifecycle.markDeleted;

import com.yn.channel.cart.api.command.CartAppendItemCommand;
import com.yn.channel.cart.api.command.CartCreateCommand;
import com.yn.channel.cart.api.command.CartRemoveCommand;
import com.yn.channel.cart.api.command.CartRemoveItemsCommand;
import com.yn.channel.cart.api.command.CartUpdateCommand;
import com.yn.channel.cart.api.event.CartCreatedEvent;
import com.yn.channel.cart.api.event.CartRemovedEvent;
import com.yn.channel.cart.api.event.CartUpdatedEvent;
import com.yn.channel.cart.api.value.CartItem;
import com.yn.channel.infrastructure.util.BeanUtils;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.axonframework.commandhandling.CommandHandler;
import org.axonframework.commandhandling.model.AggregateIdentifier;
import org.axonframework.eventsourcing.EventSourcingHandler;
import org.axonframework.spring.stereotype.Aggregate;

/**
 * 购物车聚合: 每次改动都发出带着全部购物项的更新事件
 */
@Aggregate
public class Cart {

    @AggregateIdentifier
    private String id;

    /**
     * The current items. Only the sourcing handlers assign this field.
     */
    private Set<CartItem> cartItems;

    /**
     * No-arg constructor that Axon uses to rebuild the aggregate from its events.
     */
    protected Cart() {
    }

    @CommandHandler
    public Cart(CartCreateCommand command) {
        CartCreatedEvent event = new CartCreatedEvent();
        BeanUtils.copyProperties(command, event);
        if (StringUtils.isBlank(event.getId())) {
            event.setId(UUID.randomUUID().toString());
        }
        if (event.getCartItems() == null) {
            event.setCartItems(new HashSet<>());
        }
        apply(event);
    }

    @CommandHandler
    public void handle(CartUpdateCommand command) {
        // Replaces all items at once, turning a null set into an empty one.
        apply(new CartUpdatedEvent(id, command.getCartItems() == null ? new HashSet<>() : command.getCartItems()));
    }

    /**
     * 同一商品同一条码的购物项加上数量, 否则加入一个选中的新购物项
     */
    @CommandHandler
    public void handle(CartAppendItemCommand command) {
        // Builds a new set of copies, so the stored set and its items stay unchanged until the
        // event is applied.
        Set<CartItem> items = new HashSet<>();
        boolean found = false;
        for (CartItem item : cartItems) {
            CartItem copy = new CartItem();
            BeanUtils.copyProperties(item, copy);
            // A match needs both goodsId and barcode equal, and two nulls count as equal. Example:
            // a stored item with quantity 2 plus a command quantity of 3 for the same pair gives
            // 5.
            if (Objects.equals(item.getGoodsId(), command.getGoodsId()) && Objects.equals(item.getBarcode(), command.getBarcode())) {
                copy.setQuantity(item.getQuantity() + command.getQuantity());
                found = true;
            }
            items.add(copy);
        }
        if (!found) {
            CartItem item = new CartItem();
            // The new item takes its goods id, barcode and quantity from the command and starts
            // checked.
            BeanUtils.copyProperties(command, item);
            item.setChecked(true);
            items.add(item);
        }
        apply(new CartUpdatedEvent(id, items));
    }

    @CommandHandler
    public void handle(CartRemoveItemsCommand command) {
        // Works on a copy, so removeIf leaves the stored set as it is until the event applies.
        Set<CartItem> items = new HashSet<>(cartItems);
        // An item is dropped when any entry matches both its goodsId and barcode. Entries that
        // match nothing are ignored.
        items.removeIf(item -> command.getCartItems().stream().anyMatch(dto ->
                Objects.equals(item.getGoodsId(), dto.getGoodsId()) && Objects.equals(item.getBarcode(), dto.getBarcode())));
        apply(new CartUpdatedEvent(id, items));
    }

    @CommandHandler
    public void handle(CartRemoveCommand command) {
        apply(new CartRemovedEvent(id));
    }

    @EventSourcingHandler
    public void on(CartCreatedEvent event) {
        this.id = event.getId();
        this.cartItems = event.getCartItems();
    }

    @EventSourcingHandler
    public void on(CartUpdatedEvent event) {
        this.cartItems = event.getCartItems();
    }

    @EventSourcingHandler
    public void on(CartRemovedEvent event) {
        markDeleted();
    }
}
