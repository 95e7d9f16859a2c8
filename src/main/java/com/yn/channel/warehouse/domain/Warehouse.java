package com.yn.channel.warehouse.domain;

import static org.axonframework.commandhandling.model.AggregateLifecycle.apply;

import com.yn.channel.infrastructure.util.BeanUtils;
import com.yn.channel.warehouse.api.command.WarehouseCreateCommand;
import com.yn.channel.warehouse.api.event.WarehouseCreatedEvent;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.axonframework.commandhandling.CommandHandler;
import org.axonframework.commandhandling.model.AggregateIdentifier;
import org.axonframework.eventsourcing.EventSourcingHandler;
import org.axonframework.spring.stereotype.Aggregate;

/**
 * 仓库聚合
 */
@Aggregate
public class Warehouse {

    @AggregateIdentifier
    private String id;

    protected Warehouse() {
    }

    @CommandHandler
    public Warehouse(WarehouseCreateCommand command) {
        WarehouseCreatedEvent event = new WarehouseCreatedEvent();
        BeanUtils.copyProperties(command, event);
        if (StringUtils.isBlank(event.getId())) {
            event.setId(UUID.randomUUID().toString());
        }
        apply(event);
    }

    @EventSourcingHandler
    public void on(WarehouseCreatedEvent event) {
        this.id = event.getId();
    }
}
