/*
 * Keeps a denormalized SPU document that embeds the full SKU entries named by the SPU's barcodes.
 * On creation and on updates that change the barcode set, the SKUs are looked up with a MongoDB
 * query on barcode, channel and shop. Removal deletes only when the document exists.
 */
package com.yn.channel.web.query.listener;

import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;
import com.mongodb.QueryBuilder;
import com.yn.channel.infrastructure.util.BeanUtils;
import com.yn.channel.query.entry.SkuEntry;
import com.yn.channel.query.entry.SpuWithSkusEntry;
import com.yn.channel.query.repository.SpuWithSkusEntryRepository;
import com.yn.channel.spu.api.event.SpuCreatedEvent;
import com.yn.channel.spu.api.event.SpuRemovedEvent;
import com.yn.channel.spu.api.event.SpuUpdatedEvent;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.axonframework.eventhandling.EventHandler;
import org.axonframework.messaging.MetaData;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.BasicQuery;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

@Component
public class SpuWithSkusListener {
	@Autowired SpuWithSkusEntryRepository repository;
	@Autowired MongoTemplate mongoTemplate;

	@EventHandler
	public void on(SpuCreatedEvent event, MetaData metaData) {
		SpuWithSkusEntry entry = new SpuWithSkusEntry();
		// A deep clone is used here rather than the shallow property copy the other listeners use.
		BeanUtils.deepClone(event, entry);
		entry.applyDataFromMetaData(metaData);
		//获取spu 对应的sku详情
		entry.setSkus(getSkuEntryByBarcodes(event.getSkuBarcodes(), entry));
		repository.save(entry);
	}

	@EventHandler
	public void on(SpuUpdatedEvent event, MetaData metaData) {
		SpuWithSkusEntry entry = repository.findOne(event.getId());
		// The SKUs are fetched again only when the stored barcode set differs from the event's, so
		// it is kept before the copy. Either set may be null when the SPU has no SKUs.
		Set<String> skuBarcodes = entry.getSkuBarcodes();
		BeanUtils.deepClone(event, entry);
		// Objects.equals treats two null sets as equal, so an SPU that still has no SKUs is not
		// queried again.
		if(!Objects.equals(skuBarcodes, event.getSkuBarcodes())){
			entry.setSkus(getSkuEntryByBarcodes(event.getSkuBarcodes(), entry));
		}
		repository.save(entry);
	}

	@EventHandler
	public void on(SpuRemovedEvent event, MetaData metaData) {
		// The existence check means a removal of an unknown id does nothing.
		if(repository.exists(event.getId())){
			repository.delete(event.getId());
		}
	}

	/**
	 * 获取sku: 与spu同一渠道, 同一店铺(渠道的spu为无店铺)的sku
	 */
	private Set<SkuEntry> getSkuEntryByBarcodes(Set<String> barcodes, SpuWithSkusEntry entry){
		// Null or empty barcodes give an empty set without querying.
		if(CollectionUtils.isEmpty(barcodes)){
			return new HashSet<SkuEntry>(0);
		}
		QueryBuilder queryBuilder = new QueryBuilder();
		// Each barcode adds one alternative to an $or. Example: {b1, b2} gives $or: [{barcode:
		// b1}, {barcode: b2}].
		barcodes.forEach(barcode -> queryBuilder.or(new DBObject[]{new BasicDBObject("barcode", barcode)}));
		BasicDBObject fieldsObject = new BasicDBObject();
		fieldsObject.put("barcode", true);
		DBObject query = queryBuilder.get();
		// Channel and shop are added as equality conditions beside the $or. A channel-level SPU
		// has a null shopId, which in MongoDB matches SKUs whose shopId is null or missing.
		query.put("channelId", entry.getChannelId());
		query.put("shopId", entry.getShopId());
		BasicQuery basicQuery = new BasicQuery(query);
		List<SkuEntry> skuEntries = mongoTemplate.find(basicQuery, SkuEntry.class);
		System.out.println(skuEntries);
		// Converting to a set drops any entries that compare equal.
		return new HashSet<SkuEntry>(skuEntries);
	}

	private String findSkuIdByBarcode(String barcode){
		// Returns null for a blank barcode or when no SKU matches. It returns the barcode of the
		// first matching SKU, searched across all channels and shops.
		if(StringUtils.isEmpty(barcode))return null;

		QueryBuilder queryBuilder = new QueryBuilder();
		queryBuilder.is(new BasicDBObject("barcode", barcode));
		BasicDBObject fieldsObject = new BasicDBObject();
		fieldsObject.put("barcode", true);
		BasicQuery basicQuery = new BasicQuery(queryBuilder.get());
		SkuEntry skuEntry = mongoTemplate.findOne(basicQuery, SkuEntry.class);
		System.out.println(skuEntry);
		return skuEntry == null ? null : skuEntry.getBarcode();
	}

}
