/*
 * Mirrors a supplier brand into the channel's own brands. It looks up the channel-level brand, one
 * with no shop, linked to the supplier brand id. It sends a create command when none exists,
 * otherwise an update command aimed at the found brand. Commands carry new metadata holding the
 * configured tenant and the event's channel rather than the incoming metadata.
 */
package com.yn.channel.web.listener;

import com.querydsl.core.types.dsl.BooleanExpression;
import com.yn.channel.brand.api.command.BrandCreateCommand;
import com.yn.channel.brand.api.command.BrandUpdateCommand;
import com.yn.channel.infrastructure.gateway.MetaDataGateway;
import com.yn.channel.infrastructure.util.BeanUtils;
import com.yn.channel.query.entry.BrandEntry;
import com.yn.channel.query.entry.QBrandEntry;
import com.yn.channel.query.repository.BrandEntryRepository;
import com.yn.supplier.external.api.event.ChannelBrandRefreshedEvent;

import java.util.HashMap;

import org.axonframework.eventhandling.EventHandler;
import org.axonframework.messaging.MetaData;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class SupplierBrandListener {

    @Autowired
    MetaDataGateway gateway;

    @Autowired
    BrandEntryRepository repository;

    @Value("${tenantId}")
    String tenantId;

    @EventHandler
    public void on(ChannelBrandRefreshedEvent event, MetaData metaData) {


        String channelId = event.getChannelId();

        String supplierBrandId = event.getId();

        MetaData channelMetaData = MetaData.from(new HashMap<String, Object>() {{
            put("tenantId", tenantId);
            put("channelId", channelId);
        }});

        // All four conditions must hold; entries with a shopId are not matched, so only the
        // channel's own brand is considered.
        BooleanExpression expression = QBrandEntry.brandEntry.supplierBrandId.eq(supplierBrandId)
                .and(QBrandEntry.brandEntry.channelId.eq(channelId))
                .and(QBrandEntry.brandEntry.tenantId.eq(tenantId))
                .and(QBrandEntry.brandEntry.shopId.isNull());

        BrandEntry oldEntry = repository.findOne(expression);

        if (oldEntry == null) {
            BrandCreateCommand command = new BrandCreateCommand();
            // The event's id is the supplier's brand id, so it is kept out of the copy and stored
            // as supplierBrandId instead.
            BeanUtils.copyProperties(event, command, "id");
            command.setSupplierBrandId(supplierBrandId);
            gateway.send(command, channelMetaData);
            return;
        }

        BrandUpdateCommand command = new BrandUpdateCommand();
        BeanUtils.copyProperties(event, command, "id");
        // The update targets the channel brand's own id found above.
        command.setId(oldEntry.getId());
        command.setSupplierBrandId(supplierBrandId);
        gateway.send(command, channelMetaData);
    }
}
