/*
 * Maintains two goods read models: a flat GoodsEntry and a GoodsFullEntry that also embeds the
 * linked SPU and SKUs. Creation and update first derive total sales and cover price and save the
 * flat entry, then rebuild the full entry from it. SPUs and SKUs are matched by code or barcode
 * within the metadata's channel and only where shopId is null. A sales-volume event adds to the
 * stored totals of both models, and removal deletes both by the same id.
 */
package com.yn.channel.web.query.listener;

import com.yn.channel.common.util.MetaDataUtils;
import com.yn.channel.goods.api.event.GoodsCreatedEvent;
import com.yn.channel.goods.api.event.GoodsRemovedEvent;
import com.yn.channel.goods.api.event.GoodsSalesVolumeAddEvent;
import com.yn.channel.goods.api.event.GoodsUpdatedEvent;
import com.yn.channel.infrastructure.util.BeanUtils;
import com.yn.channel.query.entry.GoodsEntry;
import com.yn.channel.query.entry.GoodsFullEntry;
import com.yn.channel.query.entry.QSkuEntry;
import com.yn.channel.query.entry.QSpuEntry;
import com.yn.channel.query.entry.SkuEntry;
import com.yn.channel.query.repository.GoodsEntryRepository;
import com.yn.channel.query.repository.GoodsFullEntryRepository;
import com.yn.channel.query.repository.ShopEntryRepository;
import com.yn.channel.query.repository.SkuEntryRepository;
import com.yn.channel.query.repository.SpuEntryRepository;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

import org.apache.commons.lang3.StringUtils;
import org.axonframework.eventhandling.EventHandler;
import org.axonframework.messaging.MetaData;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * 展示数据 同步层 保存处管理
 */
@Component
public class GoodsListener {
    @Autowired
    GoodsEntryRepository repository;
    @Autowired
    ShopEntryRepository shopEntryRepository;
    /**
     * Full entries share the goods id, so both models are found and deleted by one id.
     */
    @Autowired
    GoodsFullEntryRepository goodsFullEntryRepository;

    @Autowired
    SpuEntryRepository spuEntryRepository;

    @Autowired
    SkuEntryRepository skuEntryRepository;

    @EventHandler
    public void on(GoodsCreatedEvent event, MetaData metaData) {
        GoodsEntry entry = new GoodsEntry();
        BeanUtils.deepClone(event, entry);
        entry.applyDataFromMetaData(metaData);
        // Derived values are computed before the first save, so the flat entry and the full entry
        // copied from it agree.
        salesVolumeAndCoverPrice(entry);
        entry.setCreateTime(new Date());
        // The saved instance is kept, so the full entry is copied from what the repository
        // returned.
        entry = repository.save(entry);

        GoodsFullEntry goodsFullEntry = new GoodsFullEntry();
        // version is excluded, so the full entry keeps its own version rather than the flat
        // entry's.
        BeanUtils.copyProperties(entry, goodsFullEntry, "version");

        if (StringUtils.isNotBlank(goodsFullEntry.getSpuCode())) {
            goodsFullEntry.setSpu(spuEntryRepository.findOne(
                    QSpuEntry.spuEntry.code.eq(goodsFullEntry.getSpuCode())
                            .and(QSpuEntry.spuEntry.channelId.eq(MetaDataUtils.getChannelId(metaData)))
                            .and(QSpuEntry.spuEntry.shopId.isNull())
            ));
        }
        // The set and the map are reset before filling, so they hold only SKUs for the current
        // barcodes, with the map keyed by barcode.
        goodsFullEntry.setSkus(new HashSet<>());
        goodsFullEntry.setSkuMap(new HashMap<>());
        if (!CollectionUtils.isEmpty(goodsFullEntry.getSkuBarcodes())) {
            goodsFullEntry.getSkuBarcodes().forEach(barcode -> {
                SkuEntry skuEntry = skuEntryRepository.findOne(
                        QSkuEntry.skuEntry.barcode.eq(barcode)
                                .and(QSkuEntry.skuEntry.channelId.eq(MetaDataUtils.getChannelId(metaData)))
                                .and(QSkuEntry.skuEntry.shopId.isNull())
                );
                // A barcode with no matching shop-less SKU in the channel is skipped, so skus may
                // hold fewer items than skuBarcodes.
                if (skuEntry != null) {
                    goodsFullEntry.getSkus().add(skuEntry);
                    goodsFullEntry.getSkuMap().put(barcode, skuEntry);
                }
            });
        }
        goodsFullEntry.setCreateTime(new Date());
        goodsFullEntryRepository.save(goodsFullEntry);
    }

    @EventHandler
    public void on(GoodsUpdatedEvent event, MetaData metaData) {
        GoodsEntry entry = repository.findOne(event.getId());
        BeanUtils.deepClone(event, entry);
        // Recomputed after the merge, so total sales and cover price follow the updated per-SKU
        // maps.
        salesVolumeAndCoverPrice(entry);
        repository.save(entry);
        GoodsFullEntry goodsFullEntry = goodsFullEntryRepository.findOne(entry.getId());
        // An update also rebuilds a full entry that does not exist yet.
        if (goodsFullEntry == null) {
            goodsFullEntry = new GoodsFullEntry();
        }
        BeanUtils.copyProperties(entry, goodsFullEntry, "version");
        if (StringUtils.isNotBlank(goodsFullEntry.getSpuCode())) {
            goodsFullEntry.setSpu(spuEntryRepository.findOne(
                    QSpuEntry.spuEntry.code.eq(goodsFullEntry.getSpuCode())
                            .and(QSpuEntry.spuEntry.channelId.eq(MetaDataUtils.getChannelId(metaData)))
                            .and(QSpuEntry.spuEntry.shopId.isNull())
            ));
        } else {
            // A blank spuCode is stored as null, and the SPU it linked goes with it.
            goodsFullEntry.setSpuCode(null);
            goodsFullEntry.setSpu(null);
        }
        // Rebuilt from scratch, so SKUs of barcodes dropped by the update disappear from the full
        // entry.
        goodsFullEntry.setSkus(new HashSet<>());
        goodsFullEntry.setSkuMap(new HashMap<>());
        if (!CollectionUtils.isEmpty(goodsFullEntry.getSkuBarcodes())) {
            // The lambda needs an effectively final variable, and goodsFullEntry is reassigned
            // above.
            GoodsFullEntry finalGoodsFullEntry = goodsFullEntry;
            goodsFullEntry.getSkuBarcodes().forEach(barcode -> {
                SkuEntry skuEntry = skuEntryRepository.findOne(
                        QSkuEntry.skuEntry.barcode.eq(barcode)
                                .and(QSkuEntry.skuEntry.channelId.eq(MetaDataUtils.getChannelId(metaData)))
                                .and(QSkuEntry.skuEntry.shopId.isNull())
                );
                if (skuEntry != null) {
                    finalGoodsFullEntry.getSkus().add(skuEntry);
                    finalGoodsFullEntry.getSkuMap().put(barcode, skuEntry);
                }
            });
        }
        goodsFullEntryRepository.save(goodsFullEntry);
    }

    /**
     * Kept from the SKU maps when goods are created and when they are updated (price changes
     * included).
     */
    private void salesVolumeAndCoverPrice(GoodsEntry entry) {
        // Total sales is the sum of the per-SKU volumes; for example, {a:3, b:5} gives 8. When the
        // map is null, salesVolume keeps the value it has.
        if (entry.getSkuSalesVolumes() != null) {
            entry.setSalesVolume(entry.getSkuSalesVolumes().values().stream().mapToInt(Integer::intValue).sum());
        }

        // The cover price is the cover SKU's current price, read as BigDecimal and stored as
        // double. Both the price map and the cover SKU's price in it must be present.
        if (entry.getSkuCurrentPrice() != null && entry.getSkuCurrentPrice().get(entry.getCoverSkuBarcode()) != null) {
            entry.setCoverPrice(entry.getSkuCurrentPrice().get(entry.getCoverSkuBarcode()).doubleValue());
        }
    }

    @EventHandler
    public void on(GoodsRemovedEvent event, MetaData metaData) {
        goodsFullEntryRepository.delete(event.getId());
        repository.delete(event.getId());

    }

    @EventHandler
    public void on(GoodsSalesVolumeAddEvent event, MetaData metaData) {
        GoodsEntry entry = repository.findOne(event.getId());
        // Adds to the stored total, for example 8 plus an event volume of 2 gives 10. A later
        // update recomputes salesVolume from the per-SKU map when that map is present.
        entry.setSalesVolume(entry.getSalesVolume() + event.getSalesVolume());
        repository.save(entry);
        GoodsFullEntry goodsFullEntry = goodsFullEntryRepository.findOne(entry.getId());
        // The full entry is incremented separately by the same amount rather than being copied
        // from the flat entry.
        goodsFullEntry.setSalesVolume(goodsFullEntry.getSalesVolume() + event.getSalesVolume());
        goodsFullEntryRepository.save(goodsFullEntry);
    }
}
