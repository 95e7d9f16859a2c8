/*
 * Event-sourced warehouse that keeps the current quantity of each SKU by barcode, and the
 * quantities each order still has reserved. Each command handler reads the present state, works
 * out the resulting absolute quantities and puts them on the event. The matching on method then
 * only writes those results into the map, so replaying the events never recomputes anything. State
 * changes only inside the on methods, which Axon calls both when apply runs and when it rebuilds
 * the aggregate. A reservation lowers the available quantities when the order is placed, a sale
 * output then leaves them unchanged while trimming that order's reservation, and a cancel gives
 * back whatever is still reserved.
 */
package com.yn.channel.warehouse.domain;

import static org.axonframework.commandhandling.model.AggregateLifecycle.apply;
import static org.axonframework.commandhandling.model.AggregateLifecycle.markDeleted;

import com.yn.channel.infrastructure.util.BeanUtils;
import com.yn.channel.warehouse.api.command.WarehouseCreateCommand;
import com.yn.channel.warehouse.api.command.WarehouseInputCommand;
import com.yn.channel.warehouse.api.command.WarehouseOutputCommand;
import com.yn.channel.warehouse.api.command.WarehousePrizeDistributerCommand;
import com.yn.channel.warehouse.api.command.WarehouseRemoveCommand;
import com.yn.channel.warehouse.api.command.WarehouseReservationCancelCommand;
import com.yn.channel.warehouse.api.command.WarehouseReserveCommand;
import com.yn.channel.warehouse.api.command.WarehouseUpdateCommand;
import com.yn.channel.warehouse.api.event.WarehouseCreatedEvent;
import com.yn.channel.warehouse.api.event.WarehouseInputtedEvent;
import com.yn.channel.warehouse.api.event.WarehouseOutputtedEvent;
import com.yn.channel.warehouse.api.event.WarehousePrizeDistributerEvent;
import com.yn.channel.warehouse.api.event.WarehouseRemovedEvent;
import com.yn.channel.warehouse.api.event.WarehouseReservationCancelEvent;
import com.yn.channel.warehouse.api.event.WarehouseReservedEvent;
import com.yn.channel.warehouse.api.event.WarehouseUpdatedEvent;
import com.yn.channel.warehouse.api.value.Inventory;
import com.yn.channel.warehouse.api.value.TransferType;
import com.yn.supplier.external.api.exception.YnacError;
import com.yn.supplier.external.api.exception.YnacErrorException;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.axonframework.commandhandling.CommandHandler;
import org.axonframework.commandhandling.model.AggregateIdentifier;
import org.axonframework.eventsourcing.EventSourcingHandler;
import org.axonframework.spring.stereotype.Aggregate;

/**
 * 仓库聚合: 各SKU的数量以条码为键
 */
@Aggregate
public class Warehouse {

    /**
     * Assigned only by the created event; Axon routes later commands to this aggregate by this id.
     */
    @AggregateIdentifier
    private String id;

    /**
     * Kept so that input and output events can carry the warehouse name; the updated event
     * replaces it.
     */
    private String name;

    /** 各SKU当前数量, 以条码为键 */
    private Map<String, Integer> quantities = new HashMap<>();

    /** 各订单预留的数量, 以订单id为键 */
    private Map<String, Set<Inventory>> reservedInventories = new HashMap<>();

    /**
     * No-argument constructor that Axon uses to make an empty instance before replaying events
     * into it.
     */
    protected Warehouse() {
    }

    /**
     * Constructor handler that starts a new warehouse; the created event is the first event of its
     * stream and sets the id and the name.
     */
    @CommandHandler
    public Warehouse(WarehouseCreateCommand command) {
        WarehouseCreatedEvent event = new WarehouseCreatedEvent();
        BeanUtils.copyProperties(command, event);
        // A blank id from the command is replaced by a random UUID, because
        // on(WarehouseCreatedEvent) takes the aggregate identifier from the event.
        if (StringUtils.isBlank(event.getId())) {
            event.setId(UUID.randomUUID().toString());
        }
        apply(event);
    }

    /**
     * on(WarehouseUpdatedEvent) takes back only the name; the description travels on the event
     * alone.
     */
    @CommandHandler
    public void handle(WarehouseUpdateCommand command) {
        WarehouseUpdatedEvent event = new WarehouseUpdatedEvent();
        BeanUtils.copyProperties(command, event);
        apply(event);
    }

    @CommandHandler
    public void handle(WarehouseRemoveCommand command) {
        // Uses the aggregate's own id rather than the command's; on(WarehouseRemovedEvent) then
        // marks the aggregate deleted for the repository.
        apply(new WarehouseRemovedEvent(id));
    }

    /**
     * Inbound stock: each result is the current quantity plus the incoming amount, so 5 on hand
     * and 3 in gives 8, and a barcode not seen before starts at 0. The warehouse name and a
     * timestamp are stamped on the event for its readers.
     */
    @CommandHandler
    public void handle(WarehouseInputCommand command) {
        WarehouseInputtedEvent event = new WarehouseInputtedEvent();
        BeanUtils.copyProperties(command, event);
        event.setWarehouseName(name);
        event.setCreated(new Date());
        event.setResultInventories(result(command.getInventories(), 1));
        apply(event);
    }

    /**
     * 库存不足时拒绝. 销售出库消耗的是订单预留的库存, 不改变可用数量
     */
    @CommandHandler
    public void handle(WarehouseOutputCommand command) {
        WarehouseOutputtedEvent event = new WarehouseOutputtedEvent();
        BeanUtils.copyProperties(command, event);
        event.setWarehouseName(name);
        event.setCreated(new Date());
        // A sale uses sign 0, so each result equals the current quantity, since the reservation
        // already took it off. Any other type subtracts, so 5 on hand and 3 out gives 2. The
        // constant sits on the left, so a null type counts as a non-sale.
        event.setResultInventories(result(command.getInventories(),
                TransferType.OUTPUT_BY_SALE.equals(command.getType()) ? 0 : -1));
        // The check runs before apply, so a shortage throws YNAC_203003 and stores no event; 2 on
        // hand and 3 out gives -1 and is refused. For a sale the check fails only when the current
        // quantity is already below zero.
        for (Inventory inventory : event.getResultInventories()) {
            if (inventory.getQuantity() < 0) {
                throw new YnacErrorException(YnacError.YNAC_203003);
            }
        }
        apply(event);
    }

    /**
     * 预留: 可用数量减去预留的数量(下单时已按库存查过是否足够)
     */
    @CommandHandler
    public void handle(WarehouseReserveCommand command) {
        WarehouseReservedEvent event = new WarehouseReservedEvent();
        BeanUtils.copyProperties(command, event);
        event.setResultInventories(new HashSet<>());
        // No stock check happens here, so a result may go below zero; 10 on hand with 4 reserved
        // gives 6. The reserved set itself is stored by on(WarehouseReservedEvent) from the
        // event's inventories.
        for (Inventory inventory : command.getInventories()) {
            event.getResultInventories().add(inventory(inventory, quantities.getOrDefault(inventory.getBarcode(), 0) - inventory.getQuantity()));
        }
        apply(event);
    }

    /**
     * 取消预留: 订单预留的数量回到可用数量; 订单没有预留时什么也不做
     */
    @CommandHandler
    public void handle(WarehouseReservationCancelCommand command) {
        // The lookup by order id makes a repeat cancel harmless: once the reservation is gone, no
        // event is applied.
        Set<Inventory> reserved = reservedInventories.get(command.getOrderId());
        if (reserved == null) {
            return;
        }
        WarehouseReservationCancelEvent event = new WarehouseReservationCancelEvent();
        BeanUtils.copyProperties(command, event);
        event.setResultInventories(new HashSet<>());
        // Adds back what is still reserved, which on(WarehouseOutputtedEvent) may have lowered
        // after partial sales. With 3 reserved, 1 sold and 6 available, the result is 6 + 2 = 8.
        for (Inventory inventory : reserved) {
            event.getResultInventories().add(inventory(inventory, quantities.getOrDefault(inventory.getBarcode(), 0) + inventory.getQuantity()));
        }
        apply(event);
    }

    /**
     * The command is copied straight into an event; no on method in this class takes that event
     * up, so the warehouse's own state stays as it is.
     */
    @CommandHandler
    public void handle(WarehousePrizeDistributerCommand command) {
        WarehousePrizeDistributerEvent event = new WarehousePrizeDistributerEvent();
        BeanUtils.copyProperties(command, event);
        apply(event);
    }

    /**
     * 变动后各SKU的数量: 当前数量加上 sign 倍的变动数量
     */
    private Set<Inventory> result(Set<Inventory> changes, int sign) {
        Set<Inventory> result = new HashSet<>();
        // Each result starts from the quantity before the command, so two entries with the same
        // barcode do not add up.
        for (Inventory change : changes) {
            Inventory inventory = new Inventory();
            BeanUtils.copyProperties(change, inventory);
            // sign is 1 for input, -1 for a non-sale output and 0 for a sale; a barcode missing
            // from the map counts as 0.
            inventory.setQuantity(quantities.getOrDefault(change.getBarcode(), 0) + sign * change.getQuantity());
            result.add(inventory);
        }
        return result;
    }

    /**
     * The new quantity is set on a new object, so the inventories held by commands, events and
     * reservedInventories keep their own quantities.
     */
    private static Inventory inventory(Inventory source, Integer quantity) {
        Inventory inventory = new Inventory();
        BeanUtils.copyProperties(source, inventory);
        inventory.setQuantity(quantity);
        return inventory;
    }

    @EventSourcingHandler
    public void on(WarehouseReservedEvent event) {
        event.getResultInventories().forEach(i -> quantities.put(i.getBarcode(), i.getQuantity()));
        // Replaces the order's stored reservation with the event's inventories. A second
        // reservation for the same order overwrites the first set, while the command takes its
        // quantities off again.
        reservedInventories.put(event.getOrderId(), event.getInventories());
    }

    @EventSourcingHandler
    public void on(WarehouseReservationCancelEvent event) {
        event.getResultInventories().forEach(i -> quantities.put(i.getBarcode(), i.getQuantity()));
        // Dropping the order's entry is what makes a second cancel a no-op.
        reservedInventories.remove(event.getOrderId());
    }

    @EventSourcingHandler
    public void on(WarehouseCreatedEvent event) {
        this.id = event.getId();
        this.name = event.getName();
    }

    @EventSourcingHandler
    public void on(WarehouseUpdatedEvent event) {
        this.name = event.getName();
    }

    @EventSourcingHandler
    public void on(WarehouseInputtedEvent event) {
        event.getResultInventories().forEach(inventory -> quantities.put(inventory.getBarcode(), inventory.getQuantity()));
    }

    @EventSourcingHandler
    public void on(WarehouseOutputtedEvent event) {
        // The absolute results are written first; a sale's results equal the previous quantities,
        // so available stock moves only for other output types.
        event.getResultInventories().forEach(inventory -> quantities.put(inventory.getBarcode(), inventory.getQuantity()));
        // Only an output that carries the id of an order with a reservation trims that
        // reservation. Each reserved line loses the sold amount for its barcode, summed over the
        // event's inventories: with A:3 and B:2 reserved and A:1 and B:2 sold, A:2 is left. A line
        // that is sold out is dropped, and the order's entry goes once nothing is left.
        Set<Inventory> reserved = reservedInventories.get(event.getOrderId());
        if (reserved != null) {
            Set<Inventory> left = new HashSet<>();
            for (Inventory inventory : reserved) {
                int sold = event.getInventories().stream().filter(i -> i.getBarcode().equals(inventory.getBarcode()))
                        .mapToInt(Inventory::getQuantity).sum();
                if (inventory.getQuantity() > sold) {
                    left.add(inventory(inventory, inventory.getQuantity() - sold));
                }
            }
            if (left.isEmpty()) {
                reservedInventories.remove(event.getOrderId());
            } else {
                reservedInventories.put(event.getOrderId(), left);
            }
        }
    }

    @EventSourcingHandler
    public void on(WarehouseRemovedEvent event) {
        markDeleted();
    }
}
