/*
 * Tears down a removed supplier user's channel when a SupplierUserRemovedEvent arrives. It reads
 * the channel's admins, roles and warehouses from MongoDB by the event's channelId and sends one
 * remove command per record through MetaDataGateway, passing along the event's metadata. Each
 * admin's cached login token is also deleted from Redis. The channel removal command is sent last,
 * after the commands for its admins, roles and warehouses.
 */
package com.yn.channel.web.listener;

import com.yn.channel.admin.api.command.AdminRemoveCommand;
import com.yn.channel.channel.api.command.ChannelRemoveCommand;
import com.yn.channel.common.consts.CacheConsts;
import com.yn.channel.infrastructure.gateway.MetaDataGateway;
import com.yn.channel.query.entry.AdminEntry;
import com.yn.channel.query.entry.RoleEntry;
import com.yn.channel.query.entry.WarehouseEntry;
import com.yn.channel.role.api.command.RoleRemoveCommand;
import com.yn.channel.warehouse.api.command.WarehouseRemoveCommand;
import com.yn.supplier.external.api.event.SupplierUserRemovedEvent;

import java.util.List;

import org.axonframework.eventhandling.EventHandler;
import org.axonframework.messaging.MetaData;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;

@Component
public class SupplierUserListener {

    @Autowired
    MetaDataGateway gateway;

    @Autowired
    MongoTemplate mongoTemplate;

    @Autowired
    private StringRedisTemplate stringRedisTemplate;

    @EventHandler
    public void on(SupplierUserRemovedEvent event, MetaData metaData) {
        // Admins are matched only on channelId; if the channel has no admins the list is empty and
        // no admin commands go out, but the later steps still run.
        List<AdminEntry> admins = mongoTemplate.find(new Query(Criteria.where("channelId").is(event.getChannelId())), AdminEntry.class);
        admins.forEach(e -> {
            // Admins with no recorded login token have nothing cached, so the Redis delete is
            // skipped for them; the removal command is still sent.
            if (e.getLastLoginToken() != null) {
                stringRedisTemplate.delete(CacheConsts.TOKEN_ADMIN(e.getLastLoginToken()));
            }
            // Each removal carries the same metadata received with the event, so every command
            // sent here can be linked back to that event.
            AdminRemoveCommand command = new AdminRemoveCommand();
            command.setId(e.getId());
            gateway.send(command, metaData);
        });

        // Roles and warehouses use the same channelId query as admins and only get a remove
        // command; no cache entries are cleared for them.
        List<RoleEntry> roles = mongoTemplate.find(new Query(Criteria.where("channelId").is(event.getChannelId())), RoleEntry.class);
        roles.forEach(e -> {
            RoleRemoveCommand command = new RoleRemoveCommand();
            command.setId(e.getId());
            gateway.send(command, metaData);
        });

        List<WarehouseEntry> warehouses = mongoTemplate.find(new Query(Criteria.where("channelId").is(event.getChannelId())), WarehouseEntry.class);
        warehouses.forEach(e -> {
            WarehouseRemoveCommand command = new WarehouseRemoveCommand();
            command.setId(e.getId());
            gateway.send(command, metaData);
        });

        // The channel id comes straight from the event rather than from any loaded record, so this
        // command is sent even when no admins, roles or warehouses matched.
        ChannelRemoveCommand command = new ChannelRemoveCommand();
        command.setId(event.getChannelId());
        gateway.send(command, metaData);
    }
}
