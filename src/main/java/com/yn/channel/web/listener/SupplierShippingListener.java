/*
 * Handles a supplier warehouse shipment to a channel. After checking that the channel exists, it
 * makes sure the channel has an SKU for each shipped barcode and an SPU for each shipped code,
 * creating missing ones through blocking commands. It then builds a pending inbound record for the
 * channel's shop-less warehouse, grouping the shipped items by SPU code, and saves it straight to
 * the repository. Commands carry metadata with the channel's stored tenant and the channel id.
 * When no shop-less warehouse is found, no record is written.
 */
package com.yn.channel.web.listener;

import com.querydsl.core.types.dsl.BooleanExpression;
import com.yn.channel.infrastructure.gateway.MetaDataGateway;
import com.yn.channel.infrastructure.util.BeanUtils;
import com.yn.channel.query.entry.ChannelEntry;
import com.yn.channel.query.entry.InputRecordEntry;
import com.yn.channel.query.entry.QSkuEntry;
import com.yn.channel.query.entry.QSpuEntry;
import com.yn.channel.query.entry.QWarehouseEntry;
import com.yn.channel.query.entry.SkuEntry;
import com.yn.channel.query.entry.SpuEntry;
import com.yn.channel.query.entry.WarehouseEntry;
import com.yn.channel.query.repository.ChannelEntryRepository;
import com.yn.channel.query.repository.InputRecordEntryRepository;
import com.yn.channel.query.repository.SkuEntryRepository;
import com.yn.channel.query.repository.SpuEntryRepository;
import com.yn.channel.query.repository.WarehouseEntryRepository;
import com.yn.channel.query.value.InputRecordStatus;
import com.yn.channel.query.value.SkuInventoryInfo;
import com.yn.channel.query.value.SpuInventoryInfo;
import com.yn.channel.sku.api.command.SkuCreateCommand;
import com.yn.channel.spu.api.command.SpuCreateCommand;
import com.yn.channel.warehouse.api.value.TransferType;
import com.yn.supplier.external.api.event.SupplierWarehouseOutputtedEvent;
import com.yn.supplier.external.api.exception.YnacError;
import com.yn.supplier.external.api.exception.YnacErrorException;
import com.yn.supplier.external.api.value.ShippingItemDto;
import com.yn.supplier.external.api.value.SkuDto;
import com.yn.supplier.external.api.value.SpuDto;

import java.util.HashMap;
import java.util.HashSet;

import org.apache.commons.lang3.StringUtils;
import org.axonframework.eventhandling.EventHandler;
import org.axonframework.messaging.MetaData;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class SupplierShippingListener {
    @Autowired
    MetaDataGateway metaDataGateway;

    @Autowired
    SkuEntryRepository skuEntryRepository;

    @Autowired
    SpuEntryRepository spuEntryRepository;

    @Autowired
    WarehouseEntryRepository warehouseEntryRepository;

    @Autowired
    InputRecordEntryRepository inputRecordEntryRepository;

    @Autowired
    ChannelEntryRepository channelEntryRepository;


    @Value("${tenantId}")
    protected String tenantId;


    @EventHandler
    public void on(SupplierWarehouseOutputtedEvent event, MetaData metaData) {
        String channelId = event.getChannelId();
        // A blank or unknown channel aborts the handler with YNAC_207011 before anything is
        // created.
        if (StringUtils.isBlank(channelId) || !channelEntryRepository.exists(channelId)) {
            throw new YnacErrorException(YnacError.YNAC_207011);
        }
        ChannelEntry channelEntry = channelEntryRepository.findOne(channelId);

        MetaData channelMetaData = MetaData.from(new HashMap<String, Object>() {{
            // The tenant comes from the stored channel, not from the tenantId property.
            put("tenantId", channelEntry.getTenantId());
            put("channelId", channelId);
        }});

        if (event.getSkuDtos() != null) {
            for (SkuDto skuDto :
                    event.getSkuDtos()) {
                // Existence is tested by barcode within the channel with no shop condition, so any
                // SKU with that barcode in the channel, shop-level ones included, counts as
                // present.
                BooleanExpression expression = QSkuEntry.skuEntry.barcode.eq(skuDto.getBarcode()).and(QSkuEntry.skuEntry.channelId.eq(channelId));
                if (!skuEntryRepository.exists(expression)) {
                    SkuCreateCommand skuCreateCommand = new SkuCreateCommand();
                    // The supplier's id is left out of the copy.
                    BeanUtils.copyProperties(skuDto, skuCreateCommand, "id");
                    try {
                        // sendAndWait blocks until the create command is handled, so each creation
                        // finishes before the next step; any failure is rethrown as
                        // IllegalStateException, ending the handler while earlier creations
                        // remain.
                        metaDataGateway.sendAndWait(skuCreateCommand, channelMetaData);
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }

        if (event.getSpuDtos() != null) {
            for (SpuDto spuDto :
                    event.getSpuDtos()) {
                // SPUs are matched by code within the channel, again with no shop condition, and
                // created in the same blocking way.
                BooleanExpression expression = QSpuEntry.spuEntry.code.eq(spuDto.getCode()).and(QSpuEntry.spuEntry.channelId.eq(channelId));
                if (!spuEntryRepository.exists(expression)) {
                    SpuCreateCommand spuCreateCommand = new SpuCreateCommand();
                    BeanUtils.copyProperties(spuDto, spuCreateCommand, "id");
                    try {
                        metaDataGateway.sendAndWait(spuCreateCommand, channelMetaData);
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }

        // The channel's warehouse is one whose shopId is empty or null; a channel with no such
        // warehouse gets no inbound record.
        WarehouseEntry warehouseEntry = warehouseEntryRepository.findOne(QWarehouseEntry.warehouseEntry.channelId.eq(channelId).and(QWarehouseEntry.warehouseEntry.shopId.isEmpty().or(QWarehouseEntry.warehouseEntry.shopId.isNull())));
        if (warehouseEntry != null) {
            InputRecordEntry recordEntry = new InputRecordEntry();

            recordEntry.setType(TransferType.INPUT_BY_PURCHASE);
            recordEntry.setWarehouseId(warehouseEntry.getId());
            // The record starts as not done and is typed as a purchase input.
            recordEntry.setStatus(InputRecordStatus.HAVE_NOT_DONE);
            // bn is the current time in epoch milliseconds as a decimal string.
            recordEntry.setBn(String.valueOf(System.currentTimeMillis()));

            recordEntry.setCreated(event.getCreated());
            recordEntry.setOrderId(event.getOrderId());
            recordEntry.setOrderSn(event.getOrderSn());

            recordEntry.setChannelId(channelId);
            recordEntry.setTenantId(channelEntry.getTenantId());

            recordEntry.setSpuInventoryMap(new HashMap<>());

            // Items are grouped by SPU code: items (A, barcode 1, 2 units), (A, barcode 2, 3
            // units) and (B, barcode 3, 1 unit) give map keys A and B, with A holding two SKU
            // entries and B holding one.
            for (ShippingItemDto shippingItemDto :
                    event.getShippingItems()) {
                SpuInventoryInfo spuInventoryInfo = recordEntry.getSpuInventoryMap().get(shippingItemDto.getSpuCode());
                if (spuInventoryInfo == null) {
                    spuInventoryInfo = new SpuInventoryInfo();
                    spuInventoryInfo.setSpuCode(shippingItemDto.getSpuCode());
                    // The SPU is looked up once per code, at channel level with a null shop; it
                    // stays null when the channel has no such SPU.
                    spuInventoryInfo.setSpu(spuEntryRepository.findOne(QSpuEntry.spuEntry.code.eq(spuInventoryInfo.getSpuCode()).and(QSpuEntry.spuEntry.channelId.eq(channelId)).and(QSpuEntry.spuEntry.shopId.isNull())));
                    spuInventoryInfo.setInventories(new HashSet<>());
                    recordEntry.getSpuInventoryMap().put(spuInventoryInfo.getSpuCode(), spuInventoryInfo);
                }
                SkuInventoryInfo skuInventoryInfo = new SkuInventoryInfo();
                skuInventoryInfo.setSpuCode(spuInventoryInfo.getSpuCode());
                skuInventoryInfo.setBarcode(shippingItemDto.getBarcode());
                skuInventoryInfo.setQuantity(shippingItemDto.getQuantity());

                // Each SKU entry shares its group's SPU reference, so all entries under one code
                // point at the same SPU.
                skuInventoryInfo.setSpu(spuInventoryInfo.getSpu());
                skuInventoryInfo.setSku(skuEntryRepository.findOne(QSkuEntry.skuEntry.barcode.eq(shippingItemDto.getBarcode()).and(QSkuEntry.skuEntry.channelId.eq(channelId)).and(QSpuEntry.spuEntry.shopId.isNull())));
                spuInventoryInfo.getInventories().add(skuInventoryInfo);
            }

            // Saved straight to the query repository; no command is sent for the record.
            inputRecordEntryRepository.save(recordEntry);
        }
    }


}
