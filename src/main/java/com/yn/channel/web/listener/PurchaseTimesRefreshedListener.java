/*
 * Updates channel data from two supplier events. A payment success becomes a ChannelUpdateCommand
 * that restates the stored channel with a purchase count one higher, a larger total amount and the
 * current time as last purchase. A grade refresh writes the new grade straight into the Mongo
 * document and then, for each admin of that channel holding a login token, deletes the cached
 * admin token and sends a command clearing the recorded token.
 */
package com.yn.channel.web.listener;

import com.yn.channel.admin.api.command.AdminUpdateLastLoginTokenCommand;
import com.yn.channel.channel.api.command.ChannelUpdateCommand;
import com.yn.channel.common.consts.CacheConsts;
import com.yn.channel.infrastructure.gateway.MetaDataGateway;
import com.yn.channel.infrastructure.util.BeanUtils;
import com.yn.channel.query.entry.AdminEntry;
import com.yn.channel.query.entry.ChannelEntry;
import com.yn.supplier.external.api.event.ChannelGradeRefreshedEvent;
import com.yn.supplier.external.api.event.ChannelPaymentSuccessEvent;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.axonframework.eventhandling.EventHandler;
import org.axonframework.messaging.MetaData;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;

@Component
public class PurchaseTimesRefreshedListener {

    @Autowired
    MetaDataGateway gateway;

    @Autowired
    MongoTemplate mongoTemplate;

    @Autowired
    private StringRedisTemplate stringRedisTemplate;

    @EventHandler
    public void on(ChannelPaymentSuccessEvent event, MetaData metaData) {


        ChannelEntry channel = mongoTemplate.findOne(new Query(Criteria.where("id").is(event.getChannelId())), ChannelEntry.class);

        ChannelUpdateCommand command = new ChannelUpdateCommand();

        // Every field is copied first so the command restates the whole channel and only the three
        // fields set below change.
        BeanUtils.copyProperties(channel, command);

        // The counter starts at 1 when unset, otherwise it grows by one: 4 becomes 5.
        if (command.getPurchaseTimes() == null)
            command.setPurchaseTimes(1);
        else command.setPurchaseTimes(command.getPurchaseTimes() + 1);

        // Amounts accumulate: a stored 100 plus an event amount of 25 gives 125; an unset total
        // takes the event amount.
        if (command.getAmount() == null)
            command.setAmount(event.getAmount());
        else command.setAmount(event.getAmount().add(command.getAmount()));

        command.setLastPurchaseTime(new Date());
        gateway.send(command, metaData);

    }
    

    @EventHandler
    public void on(ChannelGradeRefreshedEvent event, MetaData metaData) {

        ChannelEntry channel = mongoTemplate.findOne(new Query(Criteria.where("id").is(event.getChannelId())), ChannelEntry.class);
        channel.setGrade(event.getGradeName());
        // Saved directly to the query store; no command is sent for the grade change.
        mongoTemplate.save(channel);

        List<AdminEntry> admins = mongoTemplate.find(new Query(Criteria.where("channelId").is(event.getChannelId())), AdminEntry.class);

        if (admins != null && admins.size() > 0) {
            admins.forEach(adminEntry -> {
                // Admins without a token are skipped; for the others the Redis entry under
                // CacheConsts.TOKEN_ADMIN is removed and a command sets lastLoginToken to null.
                if (!StringUtils.isBlank(adminEntry.getLastLoginToken())) {
                    stringRedisTemplate.delete(CacheConsts.TOKEN_ADMIN(adminEntry.getLastLoginToken()));
                    AdminUpdateLastLoginTokenCommand command = new AdminUpdateLastLoginTokenCommand();
                    command.setAdminId(adminEntry.getId());
                    command.setLastLoginToken(null);
                    gateway.send(command, metaData);
                }
            });
        }

    }

}
