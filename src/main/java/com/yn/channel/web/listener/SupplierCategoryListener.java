/*
 * Mirrors a supplier category into the channel's own categories in the same way as brands. A
 * channel-level category with no shop, linked by supplierCategoryId, is updated by command if
 * found, otherwise created. On creation the parent id is translated to the channel's matching
 * category when one exists. Commands carry new metadata of the configured tenant and the event's
 * channel rather than the incoming metadata.
 */
package com.yn.channel.web.listener;

import com.querydsl.core.types.dsl.BooleanExpression;
import com.yn.channel.category.api.command.CategoryCreateCommand;
import com.yn.channel.category.api.command.CategoryUpdateCommand;
import com.yn.channel.infrastructure.gateway.MetaDataGateway;
import com.yn.channel.infrastructure.util.BeanUtils;
import com.yn.channel.query.entry.CategoryEntry;
import com.yn.channel.query.entry.QCategoryEntry;
import com.yn.channel.query.repository.CategoryEntryRepository;
import com.yn.supplier.external.api.event.ChannelCategoryRefreshedEvent;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.axonframework.eventhandling.EventHandler;
import org.axonframework.messaging.MetaData;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class SupplierCategoryListener {

    @Autowired
    MetaDataGateway gateway;

    @Autowired
    CategoryEntryRepository repository;

    @Value("${tenantId}")
    String tenantId;

    @EventHandler
    public void on(ChannelCategoryRefreshedEvent event, MetaData metaData) {


        String channelId = event.getChannelId();

        String supplierCategoryId = event.getId();

        MetaData channelMetaData = MetaData.from(new HashMap<String, Object>() {{
            put("tenantId", tenantId);
            put("channelId", channelId);
        }});


        // The shopId null test leaves out shop-level categories, so only the channel-level entry
        // is matched.
        BooleanExpression expression = QCategoryEntry.categoryEntry.supplierCategoryId.eq(supplierCategoryId)
                .and(QCategoryEntry.categoryEntry.channelId.eq(channelId))
                .and(QCategoryEntry.categoryEntry.tenantId.eq(tenantId))
                .and(QCategoryEntry.categoryEntry.shopId.isNull());

        CategoryEntry oldEntry = repository.findOne(expression);

        if (oldEntry == null) {
            CategoryCreateCommand command = new CategoryCreateCommand();
            // The event's id is the supplier's category id; it is stored as supplierCategoryId
            // rather than becoming the new category's id.
            BeanUtils.copyProperties(event, command, "id");
            command.setSupplierCategoryId(supplierCategoryId);
            // A blank supId is left as copied and no parent lookup is made.
            if (StringUtils.isNotBlank(event.getSupId())) {
                // 上级分类是供应商的id, 换成渠道自己的那个分类(渠道还没有时保留原值)
                CategoryEntry parent = repository.findOne(QCategoryEntry.categoryEntry.supplierCategoryId.eq(event.getSupId())
                        .and(QCategoryEntry.categoryEntry.channelId.eq(channelId))
                        .and(QCategoryEntry.categoryEntry.tenantId.eq(tenantId))
                        .and(QCategoryEntry.categoryEntry.shopId.isNull()));
                if (parent != null) {
                    // With supplier parent S1 already mirrored as channel category C7, the new
                    // category's supId becomes C7.
                    command.setSupId(parent.getId());
                }
            }
            gateway.send(command, channelMetaData);
            return;
        }

        CategoryUpdateCommand command = new CategoryUpdateCommand();
        BeanUtils.copyProperties(event, command, "id");
        // Updates address the existing channel category by its own id.
        command.setId(oldEntry.getId());
        command.setSupplierCategoryId(supplierCategoryId);
        gateway.send(command, channelMetaData);
    }
}
