/*
 * Projects prize events into three stores. The first is the PrizeEntry itself. The second is the
 * prize-to-quantity map of the channel's main warehouse, which is the WarehouseEntry with the
 * metadata's channel id and no shop id. The third is a PrizeInventoriesEntry that links the prize
 * to that warehouse. Updates also copy the new name and image to shop-level prize entries and
 * their inventory records. Every handler looks up the main warehouse, so one must exist for the
 * channel before any prize event is handled.
 */
package com.yn.channel.web.query.listener;

import com.yn.channel.common.util.MetaDataUtils;
import com.yn.channel.infrastructure.util.BeanUtils;
import com.yn.channel.prize.api.event.PrizeCreatedEvent;
import com.yn.channel.prize.api.event.PrizeRemovedEvent;
import com.yn.channel.prize.api.event.PrizeUpdatedEvent;
import com.yn.channel.query.entry.PrizeEntry;
import com.yn.channel.query.entry.PrizeInventoriesEntry;
import com.yn.channel.query.entry.QPrizeEntry;
import com.yn.channel.query.entry.QPrizeInventoriesEntry;
import com.yn.channel.query.entry.QWarehouseEntry;
import com.yn.channel.query.entry.WarehouseEntry;
import com.yn.channel.query.repository.PrizeEntryRepository;
import com.yn.channel.query.repository.PrizeInventoriesEntryRepository;
import com.yn.channel.query.repository.WarehouseEntryRepository;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.axonframework.common.IdentifierFactory;
import org.axonframework.eventhandling.EventHandler;
import org.axonframework.messaging.MetaData;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PrizeListener {

    @Autowired
    PrizeEntryRepository repository;
    @Autowired
    WarehouseEntryRepository warehouseEntryRepository;
    @Autowired
    PrizeInventoriesEntryRepository prizeInventoriesEntryRepository;

    @EventHandler
    public void on(PrizeCreatedEvent event, MetaData metaData) {
        PrizeEntry prizeentry = new PrizeEntry();
        BeanUtils.copyProperties(event, prizeentry);
        // prizeId is set to the event's own id. Shop-level copies are later found by this same
        // prizeId together with a non-null shopId.
        prizeentry.setPrizeId(event.getId());
        prizeentry.applyDataFromMetaData(metaData);
        repository.save(prizeentry);
        /** 保存当前商品和对应库存到总仓库的storage map中 */

        WarehouseEntry entry = this.warehouseEntryRepository.findOne(QWarehouseEntry.warehouseEntry.channelId.eq(MetaDataUtils.getChannelId(metaData)).and(QWarehouseEntry.warehouseEntry.shopId.isNull()));
        // A new HashMap is filled from the stored inventories instead of changing them in place. A
        // warehouse with no map yet starts empty. Example: stored {a=5}, and the event's id b with
        // quantity 3, gives {a=5, b=3}.
        Map<String, Integer> map = new HashMap<>();
        if (entry.getPrizeInventories() != null){
            entry.getPrizeInventories().forEach((key, value) -> map.put(key, value));
        }
        // put replaces any quantity already stored under this prize id.
        map.put(event.getId(), event.getQuantity());
        entry.setPrizeInventories(map);
        this.warehouseEntryRepository.save(entry);
        /** 保存对应总仓库以及对应商品库存PrizeInventoriesEntry*/
        PrizeInventoriesEntry prizeInventoriesEntry = new PrizeInventoriesEntry();
        // Each inventory record gets its own generated identifier, separate from the prize id.
        // Deletion later uses this identifier.
        prizeInventoriesEntry.setId(IdentifierFactory.getInstance().generateIdentifier());
        prizeInventoriesEntry.setLastModified(new Date());
        prizeInventoriesEntry.setImg(event.getImg());
        prizeInventoriesEntry.setName(event.getName());
        prizeInventoriesEntry.setPrizeId(event.getId());
        prizeInventoriesEntry.setQuantities(event.getQuantity());
        // The record is tied to the main warehouse by its id. Update and remove find it again by
        // the pair of prize id and this warehouse id.
        prizeInventoriesEntry.setWarehouseId(entry.getId());
        prizeInventoriesEntry.applyDataFromMetaData(metaData);
        this.prizeInventoriesEntryRepository.save(prizeInventoriesEntry);

    }

    @EventHandler
    public void on(PrizeUpdatedEvent event, MetaData metaData) {
        // The prize must already exist, since it is loaded by the event's id.
        PrizeEntry prizeentry = repository.findOne(event.getId());
        BeanUtils.copyProperties(event, prizeentry);
        repository.save(prizeentry);
        /** 同步总仓库商品数量*/
        WarehouseEntry entry = this.warehouseEntryRepository.findOne(QWarehouseEntry.warehouseEntry.channelId.eq(MetaDataUtils.getChannelId(metaData)).and(QWarehouseEntry.warehouseEntry.shopId.isNull()));
        Map<String,Integer> map = new HashMap<>();
        // The stored map must be non-null here. The event's quantity replaces the stored one; for
        // example, {a=5} with a quantity of 8 for a gives {a=8}.
        entry.getPrizeInventories().forEach((key,value)->map.put(key,value));
        map.put(event.getId(),event.getQuantity());
        entry.setPrizeInventories(map);
        this.warehouseEntryRepository.save(entry);
       /** 同步prize总仓库中信息以及商品信息*/
        PrizeInventoriesEntry prizeInventoriesEntry = this.prizeInventoriesEntryRepository.findOne(QPrizeInventoriesEntry.prizeInventoriesEntry.prizeId.eq(event.getId()).and(QPrizeInventoriesEntry.prizeInventoriesEntry.warehouseId.eq(entry.getId())));
        // This is the record created for the prize in the main warehouse, matched by prize id and
        // warehouse id. It gets the event's name, image and quantity and a new timestamp.
        prizeInventoriesEntry.setLastModified(new Date());
        prizeInventoriesEntry.setImg(event.getImg());
        prizeInventoriesEntry.setName(event.getName());
        prizeInventoriesEntry.setQuantities(event.getQuantity());
        this.prizeInventoriesEntryRepository.save(prizeInventoriesEntry);
        /** 同步门店prize商品库存信息得到有效信息*/
       Iterable<PrizeEntry> shopPrizes = this.repository.findAll(QPrizeEntry.prizeEntry.prizeId.eq(event.getId()).and(QPrizeEntry.prizeEntry.shopId.isNotNull()));
        if (!shopPrizes.equals(null)){
            // Each shop-level PrizeEntry for this prize takes only the new name and image, so shop
            // quantities stay as they were. Its inventory record is found by prize id and the
            // shop's id and gets the same two fields plus a new timestamp.
            shopPrizes.forEach(shop->{
                shop.setName(event.getName());
                shop.setImg(event.getImg());
                this.repository.save(shop);
                PrizeInventoriesEntry prizeshopInventoriesEntry = this.prizeInventoriesEntryRepository.findOne(QPrizeInventoriesEntry.prizeInventoriesEntry.prizeId.eq(event.getId()).and(QPrizeInventoriesEntry.prizeInventoriesEntry.shopId.eq(shop.getShopId())));
                prizeshopInventoriesEntry.setLastModified(new Date());
                prizeshopInventoriesEntry.setImg(event.getImg());
                prizeshopInventoriesEntry.setName(event.getName());
                this.prizeInventoriesEntryRepository.save(prizeshopInventoriesEntry);
            });
        }
    }

    @EventHandler
    public void on(PrizeRemovedEvent event, MetaData metaData) {
        // Only the main prize record, its key in the warehouse map and its main-warehouse
        // inventory record are removed. Shop-level prize entries and their inventory records are
        // not touched here.
        repository.delete(event.getId());
        /** 删除总仓库中这个商品以及商品库存信息*/
        WarehouseEntry entry = this.warehouseEntryRepository.findOne(QWarehouseEntry.warehouseEntry.channelId.eq(MetaDataUtils.getChannelId(metaData)).and(QWarehouseEntry.warehouseEntry.shopId.isNull()));
        // The key is removed in place, so the map must be non-null. A prize id that is not in the
        // map leaves the map unchanged.
        entry.getPrizeInventories().remove(event.getId());
        this.warehouseEntryRepository.save(entry);
        PrizeInventoriesEntry prizeInventoriesEntry = this.prizeInventoriesEntryRepository.findOne(QPrizeInventoriesEntry.prizeInventoriesEntry.prizeId.eq(event.getId()).and(QPrizeInventoriesEntry.prizeInventoriesEntry.warehouseId.eq(entry.getId())));
        // The inventory record is found through the pair of prize id and warehouse id, then
        // deleted by its own generated id.
        this.prizeInventoriesEntryRepository.delete(prizeInventoriesEntry.getId());
    }
}
