/*
 * Keeps the query-side rows for warehouses in step with warehouse events: the warehouse entry with
 * its barcode-keyed inventory map, SKU and SPU inventory rows per warehouse, channel inventory
 * rows, inventory logs, input and output records, and prize inventories. Most inventory handlers
 * follow one sequence: load or create a SKU row for each result barcode and set its total, regroup
 * the saved rows under SPU rows and call init, write records and logs, then put the result lines
 * into the warehouse entry and rebuild its channel rows. Distribution and transfer outputs move
 * stock into transit and leave an unfinished input record, which the matching input event
 * completes and offsets. Reservations add reserved quantity per order, and sale output or
 * cancellation later takes it back.
 */
package com.yn.channel.web.query.listener;

import com.querydsl.core.types.dsl.BooleanExpression;
import com.yn.channel.common.util.LogUtils;
import com.yn.channel.infrastructure.util.BeanUtils;
import com.yn.channel.query.entry.ChannelInventoryEntry;
import com.yn.channel.query.entry.InputRecordEntry;
import com.yn.channel.query.entry.InventoryLogEntry;
import com.yn.channel.query.entry.OrderEntry;
import com.yn.channel.query.entry.OutputRecordEntry;
import com.yn.channel.query.entry.PrizeEntry;
import com.yn.channel.query.entry.PrizeInventoriesEntry;
import com.yn.channel.query.entry.QInputRecordEntry;
import com.yn.channel.query.entry.QPrizeEntry;
import com.yn.channel.query.entry.QPrizeInventoriesEntry;
import com.yn.channel.query.entry.QShopEntry;
import com.yn.channel.query.entry.QSkuEntry;
import com.yn.channel.query.entry.QSkuInventoryEntry;
import com.yn.channel.query.entry.QSpuEntry;
import com.yn.channel.query.entry.QSpuInventoryEntry;
import com.yn.channel.query.entry.QWarehouseEntry;
import com.yn.channel.query.entry.ShopEntry;
import com.yn.channel.query.entry.SkuEntry;
import com.yn.channel.query.entry.SkuInventoryEntry;
import com.yn.channel.query.entry.SpuEntry;
import com.yn.channel.query.entry.SpuInventoryEntry;
import com.yn.channel.query.entry.WarehouseEntry;
import com.yn.channel.query.repository.ChannelInventoryEntryRepository;
import com.yn.channel.query.repository.InputRecordEntryRepository;
import com.yn.channel.query.repository.InventoryLogEntryRepository;
import com.yn.channel.query.repository.OrderEntryRepository;
import com.yn.channel.query.repository.OutputRecordEntryRepository;
import com.yn.channel.query.repository.PrizeEntryRepository;
import com.yn.channel.query.repository.PrizeInventoriesEntryRepository;
import com.yn.channel.query.repository.ShopEntryRepository;
import com.yn.channel.query.repository.SkuEntryRepository;
import com.yn.channel.query.repository.SkuInventoryEntryRepository;
import com.yn.channel.query.repository.SpuEntryRepository;
import com.yn.channel.query.repository.SpuInventoryEntryRepository;
import com.yn.channel.query.repository.SpuWithSkusEntryRepository;
import com.yn.channel.query.repository.WarehouseEntryRepository;
import com.yn.channel.query.value.InputRecordStatus;
import com.yn.channel.query.value.OutputRecordStatus;
import com.yn.channel.query.value.SkuInventoryInfo;
import com.yn.channel.query.value.SpuInventoryInfo;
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

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.axonframework.common.IdentifierFactory;
import org.axonframework.eventhandling.EventHandler;
import org.axonframework.eventsourcing.EventSourcingHandler;
import org.axonframework.messaging.MetaData;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * Axon hands each event, with its metadata, to the on method whose parameter type matches. The
 * handlers keep no state of their own and reload every row they change from the repositories.
 * Their results therefore depend on events arriving in order; for example, an output by
 * distribution must be handled before the input that completes it.
 */
@Component
public class WarehouseListener { 
	/**
	 * Used only to find the shop that owns a distribution or transfer's target warehouse, so the
	 * unfinished input record can carry that shop's id.
	 */
	@Autowired
	ShopEntryRepository shopEntryRepository;
	/**
	 * Warehouse rows keyed by warehouse id. Each row holds an inventory map keyed by barcode with
	 * the latest result line for that barcode, a reserved map keyed by order id, and a prize map
	 * keyed by prize id.
	 */
	@Autowired
	WarehouseEntryRepository repository;
	/**
	 * Handlers here only add rows to this repository. They write one log row per change line of an
	 * input or output event.
	 */
	@Autowired
	InventoryLogEntryRepository inventoryLogEntryRepository;
	@Autowired
	SpuEntryRepository spuEntryRepository;
	@Autowired
	SkuEntryRepository skuEntryRepository;  
	@Autowired 
	InputRecordEntryRepository inputRecordEntryRepository;
	@Autowired
	OutputRecordEntryRepository outputRecordEntryRepository;
	/**
	 * SPU inventory rows, one per warehouse and SPU code. Each holds the SKU inventory rows of
	 * that SPU in that warehouse, and init is called on it before every save.
	 */
	@Autowired
	SpuInventoryEntryRepository spuInventoryEntryRepository;
	/**
	 * SKU inventory rows, one per warehouse and barcode. Besides the total quantity, they carry
	 * reserved and transitional quantities, which the reservation, sale, cancellation,
	 * distribution and transfer handlers adjust by change amounts.
	 */
	@Autowired
	SkuInventoryEntryRepository skuInventoryEntryRepository;
	@Autowired
	SpuWithSkusEntryRepository spuWithSkusEntryRepository;
	@Autowired
	OrderEntryRepository orderEntryRepository;
	@Autowired
	PrizeEntryRepository prizeEntryRepository;
	/**
	 * Prize inventory rows. Rows with a shop id belong to a shop's warehouse; the row with no shop
	 * id is the channel-level stock of that prize.
	 */
	@Autowired
	PrizeInventoriesEntryRepository prizeInventoriesEntryRepository;
	/**
	 * Channel inventory rows with ids of the form warehouseId:barcode. saveChannelInventories
	 * writes them, and the removal handler deletes them.
	 */
	@Autowired
	ChannelInventoryEntryRepository channelInventoryEntryRepository;
	
	/**
	 * Builds a new warehouse row from the event properties whose names match, plus data taken from
	 * the metadata. No channel inventory rows are written at creation; they first appear on an
	 * update or an inventory change.
	 */
	@EventHandler
	public void on(WarehouseCreatedEvent event, MetaData metaData) {
		WarehouseEntry entry = new WarehouseEntry();
		BeanUtils.copyProperties(event, entry);
		entry.applyDataFromMetaData(metaData);
		repository.save(entry);
	}

	@EventHandler
	public void on(WarehouseUpdatedEvent event, MetaData metaData) {
		// The warehouse must already exist. Event properties are copied onto the stored row, so
		// every matching property replaces its stored value before the save.
		WarehouseEntry entry = repository.findOne(event.getId());
		BeanUtils.copyProperties(event, entry);
		repository.save(entry);
		// Runs after the save, so every channel row picks up the warehouse's current name as its
		// shop name.
		saveChannelInventories(entry);
	}
	
	@EventHandler
	public void on(WarehouseRemovedEvent event, MetaData metaData) {
		// Only the warehouse entry and its channel inventory rows are deleted here. Its SKU and
		// SPU inventory rows, records and logs are left untouched by this handler.
		repository.findOne(event.getId()).getInventories().keySet()
				.forEach(barcode -> channelInventoryEntryRepository.delete(event.getId() + ":" + barcode));
		// Deleted last because the channel row ids above are built from this entry's inventory
		// map, which can no longer be loaded once the row is gone.
		repository.delete(event.getId());
	}

	/**
	 * 供应商报表用的渠道库存: 仓库每行库存一条, id 为仓库id:条码, 仓库名记为 shopName
	 */
	private void saveChannelInventories(WarehouseEntry warehouseEntry) {
		// Writes one row per barcode, with the id built as warehouseId:barcode; for example,
		// warehouse w1 and barcode 6901 give "w1:6901". Calling this again for the same warehouse
		// therefore targets the same ids. Barcodes that have left the map are not deleted here.
		warehouseEntry.getInventories().forEach((barcode, inventory) -> {
			ChannelInventoryEntry entry = new ChannelInventoryEntry();
			// The warehouse's fields are copied first. The four setters that follow then override
			// whatever the copy put into id, shop name, SPU code and quantity.
			BeanUtils.copyProperties(warehouseEntry, entry);
			entry.setId(warehouseEntry.getId() + ":" + barcode);
			entry.setShopName(warehouseEntry.getName());
			entry.setSpuCode(inventory.getSpuCode());
			entry.setQuantity(inventory.getQuantity());
			channelInventoryEntryRepository.save(entry);
		});
	}
	
	/**
	 * Branches on the transfer type. Purchase, and any type not named below, create an input
	 * record when none has the event's bn. Distribution and transfer only complete the input
	 * record that the output handler left unfinished, then take the moved quantities off the
	 * source warehouse's transitional stock.
	 */
	@EventHandler
	public void on(WarehouseInputtedEvent event, MetaData metaData) {
		// The start and end log lines carry the current millisecond time and the whole event, so
		// they bracket every write this handler makes.
		LogUtils.info(System.currentTimeMillis()+"==begin==开始记录库存变更："+event);
		// The channel id narrows the SPU and SKU lookups to channel-level entries. When the
		// metadata has no channelId key, the literal "channel_id" is used instead.
		String channelId = metaData.getOrDefault("channelId","channel_id").toString();
		if(TransferType.INPUT_BY_PURCHASE.equals(event.getType())){
			//同步用于展示的sku库存
			Set<SkuInventoryEntry> skuInventoriesToSave = new HashSet<SkuInventoryEntry>(event.getResultInventories().size());
			// Purchase input walks the result lines, which carry each barcode's new total, not the
			// change. The change lines in getInventories are used further down only for the record
			// and the logs.
			for(Inventory inventory:event.getResultInventories()){
				//查出sku库存信息
				BooleanExpression expression = QSkuInventoryEntry.skuInventoryEntry
						.warehouseId.eq(event.getId())
						.and(QSkuInventoryEntry.skuInventoryEntry.barcode.eq(inventory.getBarcode()));
				// A SKU row is unique per warehouse and barcode. Null means this barcode has never
				// been stocked in this warehouse.
				SkuInventoryEntry skuInventory = skuInventoryEntryRepository.findOne(expression);
				if(skuInventory==null){
					// A new row links to the channel-level SPU and SKU, the entries with no shop
					// id, and starts its reserved and transitional quantities at zero. The later
					// additions and subtractions in the reservation and transfer handlers then
					// start from a number.
					skuInventory = new SkuInventoryEntry();
					skuInventory.setBarcode(inventory.getBarcode());
					skuInventory.setSpuCode(inventory.getSpuCode());
					skuInventory.setSpu(
							spuEntryRepository.findOne(
									QSpuEntry.spuEntry.code.eq(
											skuInventory.getSpuCode())
									.and(QSpuEntry.spuEntry.channelId.eq(channelId))
									.and(QSpuEntry.spuEntry.shopId.isNull())));
					skuInventory.setSku(
							skuEntryRepository.findOne(
									QSkuEntry.skuEntry.barcode.eq(
											skuInventory.getBarcode())
									.and(QSkuEntry.skuEntry.channelId.eq(channelId))
									.and(QSkuEntry.skuEntry.shopId.isNull())));
					skuInventory.setWarehouseId(event.getId());
					skuInventory.applyDataFromMetaData(metaData);
					skuInventory.setReservedQuantity(0);
					skuInventory.setTransitionalQuantity(0);
				}
				// The quantity is set, not added. For example, with 25 stored and 5 purchased, the
				// result line arrives as 30 and the row becomes 30.
				skuInventory.setQuantity(inventory.getQuantity());
				
				skuInventoriesToSave.add(skuInventory);
			}
			// The returned list is used from here on, so the SPU rows below hold the instances as
			// they were saved.
			List<SkuInventoryEntry> skuInventoryEntryList = skuInventoryEntryRepository.save(skuInventoriesToSave);
			LogUtils.info(System.currentTimeMillis()+"====sku库存修改成功"+event.getId());
			
			//同步用于展示的spu库存
			Map<String,SpuInventoryEntry> spuInventoriesToSave = new HashMap<>(skuInventoryEntryList.size());
			// spuInventoriesToSave caches one SPU row per SPU code, so SKU rows of the same SPU
			// share one lookup and one row. For example, barcodes b1 and b2 of SPU A give a single
			// A row holding both.
			for(SkuInventoryEntry skuInventoryEntry : skuInventoryEntryList){
				SpuInventoryEntry spuInventory = spuInventoriesToSave.get(skuInventoryEntry.getSpuCode());
				if(spuInventory==null){
					// An existing SPU row is found by warehouse and SPU code. A new one starts
					// with an empty SKU set and takes its SPU from the SKU row.
					spuInventory = spuInventoryEntryRepository.findOne(
							QSpuInventoryEntry.spuInventoryEntry.warehouseId.eq(skuInventoryEntry.getWarehouseId())
							.and(QSpuInventoryEntry.spuInventoryEntry.spuCode.eq(skuInventoryEntry.getSpuCode())));
					if(spuInventory==null){
						spuInventory = new SpuInventoryEntry();
						spuInventory.setSpu(skuInventoryEntry.getSpu());
						spuInventory.setInventories(new HashSet<SkuInventoryEntry>());
						spuInventory.setSpuCode(skuInventoryEntry.getSpuCode());
						spuInventory.setWarehouseId(skuInventoryEntry.getWarehouseId());
						spuInventory.applyDataFromMetaData(metaData);
					}
					spuInventoriesToSave.put(spuInventory.getSpuCode(), spuInventory);
				}
				// A set keeps the element already present when an equal one is added. Without this
				// remove, the SPU row would keep the older SKU instance with its old quantities;
				// removing first swaps in the saved instance.
				spuInventory.getInventories().remove(skuInventoryEntry);	//这一句必不可少
				spuInventory.getInventories().add(skuInventoryEntry);	//这一句必不可少
			}
			
			// init runs only after every SKU row of this event has been attached, so each SPU row
			// holds its full current SKU set when init and the save run.
			spuInventoriesToSave.values().forEach(SpuInventoryEntry::init);
			spuInventoryEntryRepository.save(spuInventoriesToSave.values());
			LogUtils.info(System.currentTimeMillis()+"====spu库存修改成功"+event.getId());
			
			// A blank bn on the event itself is replaced with the current millisecond time. That
			// same value is then used for the lookup and for any new record.
			if(StringUtils.isBlank(event.getBn())){
				event.setBn(String.valueOf(System.currentTimeMillis()));
			}
			// If a record with this bn already exists, it is only marked done with the event's
			// time, and its stored lines are left as they are.
			InputRecordEntry inputRecord = inputRecordEntryRepository.findOne(QInputRecordEntry.inputRecordEntry.bn.eq(event.getBn()));
			if(inputRecord!=null){
				inputRecord.setStatus(InputRecordStatus.DONE);
				inputRecord.setFinished(event.getCreated());
			}else{
				// Otherwise a done record is built from the change lines, grouped by SPU code. For
				// example, lines (A,b1,5), (A,b2,3) and (B,b3,1) give group A holding b1:5 and
				// b2:3, and group B holding b3:1.
				inputRecord = new InputRecordEntry();
				inputRecord.setWarehouseId(event.getId());
				inputRecord.setBn(event.getBn());
				inputRecord.setFinished(event.getCreated());
				inputRecord.setCreated(event.getCreated());
				inputRecord.setStatus(InputRecordStatus.DONE);
				inputRecord.setType(event.getType());
				inputRecord.setOutputRecordId(event.getOutputRecordId());
				inputRecord.setOrderId(event.getOrderId());
				inputRecord.applyDataFromMetaData(metaData);
				inputRecord.setSpuInventoryMap(new HashMap<>());
				for(Inventory inventory : event.getInventories()){
					// The first line of an SPU creates its group and does the one SPU lookup for
					// it; later lines of that SPU reuse the group.
					SpuInventoryInfo spuInventoryInfo = inputRecord.getSpuInventoryMap().get(inventory.getSpuCode());
					if(spuInventoryInfo==null){
						spuInventoryInfo = new SpuInventoryInfo();
						spuInventoryInfo.setSpuCode(inventory.getSpuCode());
						spuInventoryInfo.setSpu(
								spuEntryRepository.findOne(
										QSpuEntry.spuEntry.code.eq(
												spuInventoryInfo.getSpuCode())
										.and(QSpuEntry.spuEntry.channelId.eq(channelId))
										.and(QSpuEntry.spuEntry.shopId.isNull())));
						spuInventoryInfo.setInventories(new HashSet<>());
						inputRecord.getSpuInventoryMap().put(spuInventoryInfo.getSpuCode(), spuInventoryInfo);
					}
					SkuInventoryInfo skuInventoryInfo = new SkuInventoryInfo();
					skuInventoryInfo.setSpuCode(spuInventoryInfo.getSpuCode()); 
					skuInventoryInfo.setBarcode(inventory.getBarcode());
					skuInventoryInfo.setQuantity(inventory.getQuantity());
					// Each line reuses its group's SPU and looks up only its own channel-level SKU
					// by barcode.
					skuInventoryInfo.setSpu(spuInventoryInfo.getSpu());
					skuInventoryInfo.setSku(
							skuEntryRepository.findOne(
									QSkuEntry.skuEntry.barcode.eq(inventory.getBarcode())
									.and(QSkuEntry.skuEntry.channelId.eq(channelId))
									.and(QSkuEntry.skuEntry.shopId.isNull())));
					spuInventoryInfo.getInventories().add(skuInventoryInfo);
				}
				// The order sn is copied only when the record has an order id and that order is
				// found; otherwise it stays unset.
				if(StringUtils.isNotBlank(inputRecord.getOrderId())){
					OrderEntry orderEntry = orderEntryRepository.findOne(inputRecord.getOrderId());
					if(orderEntry!=null){
						inputRecord.setOrderSn(orderEntry.getSn());
					}
				}
			}
			// The record is saved in both cases, whether it was newly built or only completed.
			inputRecord = inputRecordEntryRepository.save(inputRecord);
			LogUtils.info(System.currentTimeMillis()+"====入库单状态修改成功"+event.getId());
			
			//生成单项库存流水
			List<InventoryLogEntry> inventoryLogEntries = new ArrayList<>(event.getInventories().size());
			// Writes one log row per change line. Each row holds the change quantity, not the new
			// total, and is stamped with the event's type and time.
			for(Inventory inventory:event.getInventories()){
				InventoryLogEntry logEntry = new InventoryLogEntry();
				logEntry.setWarehouseId(event.getId());
				logEntry.setWarehouseName(event.getWarehouseName());
				logEntry.setBarcode(inventory.getBarcode());
				logEntry.setQuantity(inventory.getQuantity());
				logEntry.setCreated(event.getCreated());
				logEntry.setType(event.getType());
				logEntry.setSpuCode(inventory.getSpuCode());
				logEntry.applyDataFromMetaData(metaData);
				inventoryLogEntries.add(logEntry);
			}
			
			inventoryLogEntries = inventoryLogEntryRepository.save(inventoryLogEntries);
			LogUtils.info(System.currentTimeMillis()+"====生成单项库存流水成功"+event.getId());
			
			//处理仓库聚合根同步的数据
			WarehouseEntry warehouseEntry = repository.findOne(event.getId());
			for(Inventory inventory:event.getResultInventories()){
				warehouseEntry.getInventories().put(inventory.getBarcode(), inventory);
			}
			repository.save(warehouseEntry);
			saveChannelInventories(warehouseEntry);
		}else if(TransferType.INPUT_BY_DISTRIBUTE.equals(event.getType())){
			//同步用于展示的sku库存
			Set<SkuInventoryEntry> skuInventoriesToSave = new HashSet<SkuInventoryEntry>(event.getResultInventories().size());
			// Distribution input runs the same SKU and SPU sync as purchase, setting each
			// barcode's total in the receiving warehouse from its result line.
			for(Inventory inventory:event.getResultInventories()){
				//查出sku库存信息
				BooleanExpression expression = QSkuInventoryEntry.skuInventoryEntry
						.warehouseId.eq(event.getId())
						.and(QSkuInventoryEntry.skuInventoryEntry.barcode.eq(inventory.getBarcode()));
				SkuInventoryEntry skuInventory = skuInventoryEntryRepository.findOne(expression);
				if(skuInventory==null){
					skuInventory = new SkuInventoryEntry();
					skuInventory.setBarcode(inventory.getBarcode());
					skuInventory.setSpuCode(inventory.getSpuCode());
					skuInventory.setSpu(
							spuEntryRepository.findOne(
									QSpuEntry.spuEntry.code.eq(
											skuInventory.getSpuCode())
									.and(QSpuEntry.spuEntry.channelId.eq(channelId))
									.and(QSpuEntry.spuEntry.shopId.isNull())));
					skuInventory.setSku(
							skuEntryRepository.findOne(
									QSkuEntry.skuEntry.barcode.eq(
											skuInventory.getBarcode())
									.and(QSkuEntry.skuEntry.channelId.eq(channelId))
									.and(QSkuEntry.skuEntry.shopId.isNull())));
					skuInventory.setWarehouseId(event.getId());
					skuInventory.applyDataFromMetaData(metaData);
					skuInventory.setReservedQuantity(0);
					skuInventory.setTransitionalQuantity(0);
				}
				skuInventory.setQuantity(inventory.getQuantity());
				
				skuInventoriesToSave.add(skuInventory);
			}
			List<SkuInventoryEntry> skuInventoryEntryList = skuInventoryEntryRepository.save(skuInventoriesToSave);
			LogUtils.info(System.currentTimeMillis()+"====sku库存修改成功"+event.getId());
			
			//同步用于展示的spu库存
			Map<String,SpuInventoryEntry> spuInventoriesToSave = new HashMap<>(skuInventoryEntryList.size());
			// The SKU rows are regrouped under their SPU rows in the same way as in the purchase
			// branch, one cached SPU row per SPU code.
			for(SkuInventoryEntry skuInventoryEntry : skuInventoryEntryList){
				SpuInventoryEntry spuInventory = spuInventoriesToSave.get(skuInventoryEntry.getSpuCode());
				if(spuInventory==null){
					spuInventory = spuInventoryEntryRepository.findOne(
							QSpuInventoryEntry.spuInventoryEntry.warehouseId.eq(skuInventoryEntry.getWarehouseId())
							.and(QSpuInventoryEntry.spuInventoryEntry.spuCode.eq(skuInventoryEntry.getSpuCode())));
					if(spuInventory==null){
						spuInventory = new SpuInventoryEntry();
						spuInventory.setSpu(skuInventoryEntry.getSpu());
						spuInventory.setInventories(new HashSet<SkuInventoryEntry>());
						spuInventory.setSpuCode(skuInventoryEntry.getSpuCode());
						spuInventory.setWarehouseId(skuInventoryEntry.getWarehouseId());
						spuInventory.applyDataFromMetaData(metaData);
					}
					spuInventoriesToSave.put(spuInventory.getSpuCode(), spuInventory);
				}
				spuInventory.getInventories().remove(skuInventoryEntry);	//这一句必不可少
				spuInventory.getInventories().add(skuInventoryEntry);	//这一句必不可少
			}
			
			spuInventoriesToSave.values().forEach(SpuInventoryEntry::init);
			spuInventoryEntryRepository.save(spuInventoriesToSave.values());
			LogUtils.info(System.currentTimeMillis()+"====spu库存修改成功"+event.getId());
			
			// Unlike purchase, a blank bn or a missing record creates nothing here. Only an
			// existing unfinished record, written by the output handler under the same bn, is
			// marked done.
			if(StringUtils.isNotBlank(event.getBn())){
				InputRecordEntry inputRecord = inputRecordEntryRepository.findOne(QInputRecordEntry.inputRecordEntry.bn.eq(event.getBn()));
				if(inputRecord!=null){
					inputRecord.setStatus(InputRecordStatus.DONE);
					inputRecord.setFinished(event.getCreated());
					inputRecord = inputRecordEntryRepository.save(inputRecord);
					LogUtils.info(System.currentTimeMillis()+"====入库单状态修改成功"+event.getId());
				}
			}
			
			//生成单项库存流水
			List<InventoryLogEntry> inventoryLogEntries = new ArrayList<>(event.getInventories().size());
			// One log row is written per change line, as in the purchase branch.
			for(Inventory inventory:event.getInventories()){
				InventoryLogEntry logEntry = new InventoryLogEntry();
				logEntry.setWarehouseId(event.getId());
				logEntry.setWarehouseName(event.getWarehouseName());
				logEntry.setBarcode(inventory.getBarcode());
				logEntry.setQuantity(inventory.getQuantity());
				logEntry.setCreated(event.getCreated());
				logEntry.setType(event.getType());
				logEntry.setSpuCode(inventory.getSpuCode());
				logEntry.applyDataFromMetaData(metaData);
				inventoryLogEntries.add(logEntry);
			}
			
			inventoryLogEntries = inventoryLogEntryRepository.save(inventoryLogEntries);
			LogUtils.info(System.currentTimeMillis()+"====生成单项库存流水成功"+event.getId());
			
			//处理仓库聚合根库存数据
			WarehouseEntry warehouseEntry = repository.findOne(event.getId());
			for(Inventory inventory:event.getResultInventories()){
				warehouseEntry.getInventories().put(inventory.getBarcode(), inventory);
			}
			repository.save(warehouseEntry);
			saveChannelInventories(warehouseEntry);
			
			//库存处于调拨状态，变更调拨中的数值
			OutputRecordEntry outputRecord = outputRecordEntryRepository.findOne(event.getOutputRecordId());
			if(outputRecord.getSpuInventoryMap()!=null){
				for(SpuInventoryInfo spuInventoryInfo : outputRecord.getSpuInventoryMap().values()){
					for(SkuInventoryInfo info : spuInventoryInfo.getInventories()){
						SkuInventoryEntry skuInventory = skuInventoryEntryRepository.findOne(QSkuInventoryEntry.skuInventoryEntry.barcode.eq(info.getBarcode())
								.and(QSkuInventoryEntry.skuInventoryEntry.warehouseId.eq(outputRecord.getWarehouseId())));
						skuInventory.setTransitionalQuantity(skuInventory.getTransitionalQuantity()-info.getQuantity());
						skuInventory = skuInventoryEntryRepository.save(skuInventory);
						
						// The source SPU row is reloaded for each line, gets the saved SKU row
						// swapped in, and is re-initialised and saved. An SPU with three moved
						// barcodes is therefore saved three times.
						SpuInventoryEntry spuInventory = spuInventoryEntryRepository.findOne(QSpuInventoryEntry.spuInventoryEntry.spuCode.eq(info.getSpuCode())
								.and(QSpuInventoryEntry.spuInventoryEntry.warehouseId.eq(outputRecord.getWarehouseId())));
						spuInventory.getInventories().remove(skuInventory);
						spuInventory.getInventories().add(skuInventory);
						spuInventory.init();
						spuInventory = spuInventoryEntryRepository.save(spuInventory);
					}
				}
			}
		}else if(TransferType.INPUT_BY_TRANSFER.equals(event.getType())){
			//同步用于展示的sku库存
			Set<SkuInventoryEntry> skuInventoriesToSave = new HashSet<SkuInventoryEntry>(event.getResultInventories().size());
			// Transfer input follows the same steps as distribution input, including the
			// transitional offset on the source warehouse at the end.
			for(Inventory inventory:event.getResultInventories()){
				//查出sku库存信息
				BooleanExpression expression = QSkuInventoryEntry.skuInventoryEntry
						.warehouseId.eq(event.getId())
						.and(QSkuInventoryEntry.skuInventoryEntry.barcode.eq(inventory.getBarcode()));
				SkuInventoryEntry skuInventory = skuInventoryEntryRepository.findOne(expression);
				if(skuInventory==null){
					skuInventory = new SkuInventoryEntry();
					skuInventory.setBarcode(inventory.getBarcode());
					skuInventory.setSpuCode(inventory.getSpuCode());
					skuInventory.setSpu(
							spuEntryRepository.findOne(
									QSpuEntry.spuEntry.code.eq(
											skuInventory.getSpuCode())
									.and(QSpuEntry.spuEntry.channelId.eq(channelId))
									.and(QSpuEntry.spuEntry.shopId.isNull())));
					skuInventory.setSku(
							skuEntryRepository.findOne(
									QSkuEntry.skuEntry.barcode.eq(
											skuInventory.getBarcode())
									.and(QSkuEntry.skuEntry.channelId.eq(channelId))
									.and(QSkuEntry.skuEntry.shopId.isNull())));
					skuInventory.setWarehouseId(event.getId());
					skuInventory.applyDataFromMetaData(metaData);
					skuInventory.setReservedQuantity(0);
					skuInventory.setTransitionalQuantity(0);
				}
				skuInventory.setQuantity(inventory.getQuantity());
				
				skuInventoriesToSave.add(skuInventory);
			}
			List<SkuInventoryEntry> skuInventoryEntryList = skuInventoryEntryRepository.save(skuInventoriesToSave);
			LogUtils.info(System.currentTimeMillis()+"====sku库存修改成功"+event.getId());
			
			//同步用于展示的spu库存
			Map<String,SpuInventoryEntry> spuInventoriesToSave = new HashMap<>(skuInventoryEntryList.size());
			// The SKU rows are regrouped under cached SPU rows per SPU code, as in the branches
			// above.
			for(SkuInventoryEntry skuInventoryEntry : skuInventoryEntryList){
				SpuInventoryEntry spuInventory = spuInventoriesToSave.get(skuInventoryEntry.getSpuCode());
				if(spuInventory==null){
					spuInventory = spuInventoryEntryRepository.findOne(
							QSpuInventoryEntry.spuInventoryEntry.warehouseId.eq(skuInventoryEntry.getWarehouseId())
							.and(QSpuInventoryEntry.spuInventoryEntry.spuCode.eq(skuInventoryEntry.getSpuCode())));
					if(spuInventory==null){
						spuInventory = new SpuInventoryEntry();
						spuInventory.setSpu(skuInventoryEntry.getSpu());
						spuInventory.setInventories(new HashSet<SkuInventoryEntry>());
						spuInventory.setSpuCode(skuInventoryEntry.getSpuCode());
						spuInventory.setWarehouseId(skuInventoryEntry.getWarehouseId());
						spuInventory.applyDataFromMetaData(metaData);
					}
					spuInventoriesToSave.put(spuInventory.getSpuCode(), spuInventory);
				}
				spuInventory.getInventories().remove(skuInventoryEntry);	//这一句必不可少
				spuInventory.getInventories().add(skuInventoryEntry);	//这一句必不可少
			}
			
			spuInventoriesToSave.values().forEach(SpuInventoryEntry::init);
			spuInventoryEntryRepository.save(spuInventoriesToSave.values());
			LogUtils.info(System.currentTimeMillis()+"====spu库存修改成功"+event.getId());
			
			// Completes the unfinished record that the transfer output handler left under the same
			// bn; nothing is created when no record matches.
			if(StringUtils.isNotBlank(event.getBn())){
				InputRecordEntry inputRecord = inputRecordEntryRepository.findOne(QInputRecordEntry.inputRecordEntry.bn.eq(event.getBn()));
				if(inputRecord!=null){
					inputRecord.setStatus(InputRecordStatus.DONE);
					inputRecord.setFinished(event.getCreated());
					inputRecord = inputRecordEntryRepository.save(inputRecord);
					LogUtils.info(System.currentTimeMillis()+"====入库单状态修改成功"+event.getId());
				}
			}
			
			//生成单项库存流水
			List<InventoryLogEntry> inventoryLogEntries = new ArrayList<>(event.getInventories().size());
			for(Inventory inventory : event.getInventories()){
				InventoryLogEntry logEntry = new InventoryLogEntry();
				logEntry.setWarehouseId(event.getId());
				logEntry.setWarehouseName(event.getWarehouseName());
				logEntry.setBarcode(inventory.getBarcode());
				logEntry.setQuantity(inventory.getQuantity());
				logEntry.setCreated(event.getCreated());
				logEntry.setType(event.getType());
				logEntry.setSpuCode(inventory.getSpuCode());
				logEntry.applyDataFromMetaData(metaData);
				inventoryLogEntries.add(logEntry);
			}
			
			inventoryLogEntries = inventoryLogEntryRepository.save(inventoryLogEntries);
			LogUtils.info(System.currentTimeMillis()+"====生成单项库存流水成功"+event.getId());
			
			// The receiving warehouse's map and channel rows are updated from the result lines.
			WarehouseEntry warehouseEntry = repository.findOne(event.getId());
			for(Inventory inventory:event.getResultInventories()){
				warehouseEntry.getInventories().put(inventory.getBarcode(), inventory);
			}
			repository.save(warehouseEntry);
			saveChannelInventories(warehouseEntry);
			
			//库存处于调拨状态，变更调拨中的数值
			OutputRecordEntry outputRecord = outputRecordEntryRepository.findOne(event.getOutputRecordId());
			if(outputRecord.getSpuInventoryMap()!=null){
				for(SpuInventoryInfo spuInventoryInfo : outputRecord.getSpuInventoryMap().values()){
					for(SkuInventoryInfo info : spuInventoryInfo.getInventories()){
						SkuInventoryEntry skuInventory = skuInventoryEntryRepository.findOne(QSkuInventoryEntry.skuInventoryEntry.barcode.eq(info.getBarcode())
								.and(QSkuInventoryEntry.skuInventoryEntry.warehouseId.eq(outputRecord.getWarehouseId())));
						skuInventory.setTransitionalQuantity(skuInventory.getTransitionalQuantity()-info.getQuantity());
						skuInventory = skuInventoryEntryRepository.save(skuInventory);
						
						SpuInventoryEntry spuInventory = spuInventoryEntryRepository.findOne(QSpuInventoryEntry.spuInventoryEntry.spuCode.eq(info.getSpuCode())
								.and(QSpuInventoryEntry.spuInventoryEntry.warehouseId.eq(outputRecord.getWarehouseId())));
						spuInventory.getInventories().remove(skuInventory);
						spuInventory.getInventories().add(skuInventory);
						spuInventory.init();
						spuInventory = spuInventoryEntryRepository.save(spuInventory);
					}
				}
			}
		}else{
			//同步用于展示的sku库存
			Set<SkuInventoryEntry> skuInventoriesToSave = new HashSet<SkuInventoryEntry>(event.getResultInventories().size());
			// Any other input type follows the purchase branch step for step, including creating
			// the input record when none has the bn.
			for(Inventory inventory:event.getResultInventories()){
				//查出sku库存信息
				BooleanExpression expression = QSkuInventoryEntry.skuInventoryEntry
						.warehouseId.eq(event.getId())
						.and(QSkuInventoryEntry.skuInventoryEntry.barcode.eq(inventory.getBarcode()));
				SkuInventoryEntry skuInventory = skuInventoryEntryRepository.findOne(expression);
				if(skuInventory==null){
					skuInventory = new SkuInventoryEntry();
					skuInventory.setBarcode(inventory.getBarcode());
					skuInventory.setSpuCode(inventory.getSpuCode());
					skuInventory.setSpu(
							spuEntryRepository.findOne(
									QSpuEntry.spuEntry.code.eq(
											skuInventory.getSpuCode())
									.and(QSpuEntry.spuEntry.channelId.eq(channelId))
									.and(QSpuEntry.spuEntry.shopId.isNull())));
					skuInventory.setSku(
							skuEntryRepository.findOne(
									QSkuEntry.skuEntry.barcode.eq(
											skuInventory.getBarcode())
									.and(QSkuEntry.skuEntry.channelId.eq(channelId))
									.and(QSkuEntry.skuEntry.shopId.isNull())));
					skuInventory.setWarehouseId(event.getId());
					skuInventory.applyDataFromMetaData(metaData);
					skuInventory.setReservedQuantity(0);
					skuInventory.setTransitionalQuantity(0);
				}
				skuInventory.setQuantity(inventory.getQuantity());
				
				skuInventoriesToSave.add(skuInventory);
			}
			List<SkuInventoryEntry> skuInventoryEntryList = skuInventoryEntryRepository.save(skuInventoriesToSave);
			LogUtils.info(System.currentTimeMillis()+"====sku库存修改成功"+event.getId());
			
			//同步用于展示的spu库存
			Map<String,SpuInventoryEntry> spuInventoriesToSave = new HashMap<>(skuInventoryEntryList.size());
			// The SKU rows are regrouped under cached SPU rows, as in the purchase branch.
			for(SkuInventoryEntry skuInventoryEntry : skuInventoryEntryList){
				SpuInventoryEntry spuInventory = spuInventoriesToSave.get(skuInventoryEntry.getSpuCode());
				if(spuInventory==null){
					spuInventory = spuInventoryEntryRepository.findOne(
							QSpuInventoryEntry.spuInventoryEntry.warehouseId.eq(skuInventoryEntry.getWarehouseId())
							.and(QSpuInventoryEntry.spuInventoryEntry.spuCode.eq(skuInventoryEntry.getSpuCode())));
					if(spuInventory==null){
						spuInventory = new SpuInventoryEntry();
						spuInventory.setSpu(skuInventoryEntry.getSpu());
						spuInventory.setInventories(new HashSet<SkuInventoryEntry>());
						spuInventory.setSpuCode(skuInventoryEntry.getSpuCode());
						spuInventory.setWarehouseId(skuInventoryEntry.getWarehouseId());
						spuInventory.applyDataFromMetaData(metaData);
					}
					spuInventoriesToSave.put(spuInventory.getSpuCode(), spuInventory);
				}
				spuInventory.getInventories().remove(skuInventoryEntry);	//这一句必不可少
				spuInventory.getInventories().add(skuInventoryEntry);	//这一句必不可少
			}
			
			spuInventoriesToSave.values().forEach(SpuInventoryEntry::init);
			spuInventoryEntryRepository.save(spuInventoriesToSave.values());
			LogUtils.info(System.currentTimeMillis()+"====spu库存修改成功"+event.getId());
			
			// A blank bn is filled with the millisecond time, so the lookup and any new record
			// share that key.
			if(StringUtils.isBlank(event.getBn())){
				event.setBn(String.valueOf(System.currentTimeMillis()));
			}
			// If a record with this bn exists, it is only completed; otherwise the block below
			// builds one from the change lines.
			InputRecordEntry inputRecord = inputRecordEntryRepository.findOne(QInputRecordEntry.inputRecordEntry.bn.eq(event.getBn()));
			if(inputRecord!=null){
				inputRecord.setStatus(InputRecordStatus.DONE);
				inputRecord.setFinished(event.getCreated());
			}else{
				inputRecord = new InputRecordEntry();
				inputRecord.setWarehouseId(event.getId());
				inputRecord.setBn(event.getBn());
				inputRecord.setFinished(event.getCreated());
				inputRecord.setCreated(event.getCreated());
				inputRecord.setStatus(InputRecordStatus.DONE);
				inputRecord.setType(event.getType());
				inputRecord.setOutputRecordId(event.getOutputRecordId());
				inputRecord.setOrderId(event.getOrderId());
				inputRecord.applyDataFromMetaData(metaData);
				inputRecord.setSpuInventoryMap(new HashMap<>());
				for(Inventory inventory : event.getInventories()){
					SpuInventoryInfo spuInventoryInfo = inputRecord.getSpuInventoryMap().get(inventory.getSpuCode());
					if(spuInventoryInfo==null){
						spuInventoryInfo = new SpuInventoryInfo();
						spuInventoryInfo.setSpuCode(inventory.getSpuCode());
						spuInventoryInfo.setSpu(
								spuEntryRepository.findOne(
										QSpuEntry.spuEntry.code.eq(
												spuInventoryInfo.getSpuCode())
										.and(QSpuEntry.spuEntry.channelId.eq(channelId))
										.and(QSpuEntry.spuEntry.shopId.isNull())));
						spuInventoryInfo.setInventories(new HashSet<>());
						inputRecord.getSpuInventoryMap().put(spuInventoryInfo.getSpuCode(), spuInventoryInfo);
					}
					SkuInventoryInfo skuInventoryInfo = new SkuInventoryInfo();
					skuInventoryInfo.setSpuCode(spuInventoryInfo.getSpuCode()); 
					skuInventoryInfo.setBarcode(inventory.getBarcode());
					skuInventoryInfo.setQuantity(inventory.getQuantity());
					skuInventoryInfo.setSpu(spuInventoryInfo.getSpu());
					skuInventoryInfo.setSku(
							skuEntryRepository.findOne(
									QSkuEntry.skuEntry.barcode.eq(inventory.getBarcode())
									.and(QSkuEntry.skuEntry.channelId.eq(channelId))
									.and(QSkuEntry.skuEntry.shopId.isNull())));
					spuInventoryInfo.getInventories().add(skuInventoryInfo);
				}
				// The order sn is filled only when the order id is set and the order is found.
				if(StringUtils.isNotBlank(inputRecord.getOrderId())){
					OrderEntry orderEntry = orderEntryRepository.findOne(inputRecord.getOrderId());
					if(orderEntry!=null){
						inputRecord.setOrderSn(orderEntry.getSn());
					}
				}
			}
			inputRecord = inputRecordEntryRepository.save(inputRecord);
			LogUtils.info(System.currentTimeMillis()+"====入库单状态修改成功"+event.getId());
			
			//生成单项库存流水
			List<InventoryLogEntry> inventoryLogEntries = new ArrayList<>(event.getInventories().size());
			for(Inventory inventory:event.getInventories()){
				InventoryLogEntry logEntry = new InventoryLogEntry();
				logEntry.setWarehouseId(event.getId());
				logEntry.setWarehouseName(event.getWarehouseName());
				logEntry.setBarcode(inventory.getBarcode());
				logEntry.setQuantity(inventory.getQuantity());
				logEntry.setCreated(event.getCreated());
				logEntry.setType(event.getType());
				logEntry.setSpuCode(inventory.getSpuCode());
				logEntry.applyDataFromMetaData(metaData);
				inventoryLogEntries.add(logEntry);
			}
			
			inventoryLogEntries = inventoryLogEntryRepository.save(inventoryLogEntries);
			LogUtils.info(System.currentTimeMillis()+"====生成单项库存流水成功"+event.getId());
			
			// Result lines replace the barcode entries in the warehouse map, and then the channel
			// rows are rebuilt.
			WarehouseEntry warehouseEntry = repository.findOne(event.getId());
			for(Inventory inventory:event.getResultInventories()){
				warehouseEntry.getInventories().put(inventory.getBarcode(), inventory);
			}
			repository.save(warehouseEntry);
			saveChannelInventories(warehouseEntry);
		}
		LogUtils.info(System.currentTimeMillis()+"==end==结束记录库存变更："+event);
	}
	
	/**
	 * Takes four paths by transfer type. Distribution and transfer move stock into transit and
	 * open an unfinished input record for the target warehouse. Sale consumes a reservation made
	 * earlier for the order. Any other type only syncs totals and writes a done output record.
	 */
	@EventHandler
	public void on(WarehouseOutputtedEvent event, MetaData metaData){
		LogUtils.info(System.currentTimeMillis()+"==begin==开始记录库存变更："+event);
		String channelId = metaData.getOrDefault("channelId","channel_id").toString();
		if(TransferType.OUTPUT_BY_DISTRIBUTE.equals(event.getType())){
			//同步用于展示的sku库存
			Set<SkuInventoryEntry> skuInventoriesToSave = new HashSet<SkuInventoryEntry>(event.getResultInventories().size());
			
			// Distribution output looks up each result barcode's change line by barcode to get the
			// moved quantity. A result barcode with no change line makes findFirst().get() throw
			// NoSuchElementException before anything is saved.
			for(Inventory inventory:event.getResultInventories()){
				String barcode = inventory.getBarcode();	//商品条码
				//查出sku库存信息
				BooleanExpression expression = QSkuInventoryEntry.skuInventoryEntry
						.warehouseId.eq(event.getId())
						.and(QSkuInventoryEntry.skuInventoryEntry.barcode.eq(barcode));
				SkuInventoryEntry skuInventory = skuInventoryEntryRepository.findOne(expression);
				if(skuInventory==null){
					skuInventory = new SkuInventoryEntry();
					skuInventory.setBarcode(barcode);
					skuInventory.setSpuCode(inventory.getSpuCode());
					skuInventory.setSpu(
							spuEntryRepository.findOne(
									QSpuEntry.spuEntry.code.eq(
											skuInventory.getSpuCode())
									.and(QSpuEntry.spuEntry.channelId.eq(channelId))
									.and(QSpuEntry.spuEntry.shopId.isNull())));
					skuInventory.setSku(
							skuEntryRepository.findOne(
									QSkuEntry.skuEntry.barcode.eq(
											skuInventory.getBarcode())
									.and(QSkuEntry.skuEntry.channelId.eq(channelId))
									.and(QSkuEntry.skuEntry.shopId.isNull())));
					skuInventory.setWarehouseId(event.getId());
					skuInventory.applyDataFromMetaData(metaData);
					skuInventory.setReservedQuantity(0);
					skuInventory.setTransitionalQuantity(0);
				}
				
				// The moved quantity is added to transitional stock; for example, transitional 2
				// and a move of 10 give 12. It stays there until the target's input handler
				// subtracts the same line quantity from this warehouse's row. The total is then
				// overwritten with the result line.
				Integer changeQuantity = event.getInventories().stream().filter(i -> i.getBarcode().equals(barcode)).findFirst().get().getQuantity();
				skuInventory.setTransitionalQuantity(skuInventory.getTransitionalQuantity()+changeQuantity);
				
				skuInventory.setQuantity(inventory.getQuantity());
				
				skuInventoriesToSave.add(skuInventory);
			}
			List<SkuInventoryEntry> skuInventoryEntryList = skuInventoryEntryRepository.save(skuInventoriesToSave);
			LogUtils.info(System.currentTimeMillis()+"====sku库存修改成功"+event.getId());
			
			//同步用于展示的spu库存
			Map<String,SpuInventoryEntry> spuInventoriesToSave = new HashMap<>(skuInventoryEntryList.size());
			// The SKU rows are regrouped under cached SPU rows per SPU code, with the same
			// remove-then-add swap as in the input handler.
			for(SkuInventoryEntry skuInventoryEntry : skuInventoryEntryList){
				SpuInventoryEntry spuInventory = spuInventoriesToSave.get(skuInventoryEntry.getSpuCode());
				if(spuInventory==null){
					spuInventory = spuInventoryEntryRepository.findOne(
							QSpuInventoryEntry.spuInventoryEntry.warehouseId.eq(skuInventoryEntry.getWarehouseId())
							.and(QSpuInventoryEntry.spuInventoryEntry.spuCode.eq(skuInventoryEntry.getSpuCode())));
					if(spuInventory==null){
						spuInventory = new SpuInventoryEntry();
						spuInventory.setSpu(skuInventoryEntry.getSpu());
						spuInventory.setInventories(new HashSet<SkuInventoryEntry>());
						spuInventory.setSpuCode(skuInventoryEntry.getSpuCode());
						spuInventory.setWarehouseId(skuInventoryEntry.getWarehouseId());
						spuInventory.applyDataFromMetaData(metaData);
					}
					spuInventoriesToSave.put(spuInventory.getSpuCode(), spuInventory);
				}
				spuInventory.getInventories().remove(skuInventoryEntry);	//这一句必不可少
				spuInventory.getInventories().add(skuInventoryEntry);	//这一句必不可少
			}
			
			spuInventoriesToSave.values().forEach(SpuInventoryEntry::init);
			spuInventoryEntryRepository.save(spuInventoriesToSave.values());
			LogUtils.info(System.currentTimeMillis()+"====spu库存修改成功"+event.getId());
			
			// One log row is written per change line, with the moved quantity and the output type.
			List<InventoryLogEntry> inventoryLogEntries = new ArrayList<>(event.getInventories().size());
			for(Inventory inventory:event.getInventories()){
				InventoryLogEntry logEntry = new InventoryLogEntry();
				logEntry.setWarehouseId(event.getId());
				logEntry.setWarehouseName(event.getWarehouseName());
				logEntry.setBarcode(inventory.getBarcode());
				logEntry.setQuantity(inventory.getQuantity());
				logEntry.setCreated(event.getCreated());
				logEntry.setType(event.getType());
				logEntry.setSpuCode(inventory.getSpuCode());
				logEntry.applyDataFromMetaData(metaData);
				inventoryLogEntries.add(logEntry);
			}
			
			inventoryLogEntries = inventoryLogEntryRepository.save(inventoryLogEntries);
			LogUtils.info(System.currentTimeMillis()+"====生成单项库存流水成功"+event.getId());
			
			// The source warehouse's map takes the result lines, and its channel rows are rebuilt.
			WarehouseEntry warehouseEntry = repository.findOne(event.getId());
			for(Inventory inventory:event.getResultInventories()){
				warehouseEntry.getInventories().put(inventory.getBarcode(), inventory);
			}
			repository.save(warehouseEntry);
			saveChannelInventories(warehouseEntry);
			
			// A blank bn or inputBn on the event is filled with the current millisecond time. The
			// input record below takes its bn from getBn, so the output record and the unfinished
			// input record share one bn, which the input handler later uses to find the input
			// record.
			if(StringUtils.isBlank(event.getBn())){
				event.setBn(String.valueOf(System.currentTimeMillis()));
			}
			if(StringUtils.isBlank(event.getInputBn())){
				event.setInputBn(String.valueOf(System.currentTimeMillis()));
			}
			// The output record is done at once, with created and finished both set to the event's
			// time.
			OutputRecordEntry outputRecord = new OutputRecordEntry();
			outputRecord.setWarehouseId(event.getId());
			outputRecord.setBn(event.getBn());
			outputRecord.setFinished(event.getCreated());
			outputRecord.setCreated(event.getCreated());
			outputRecord.setStatus(OutputRecordStatus.DONE);
			outputRecord.setType(event.getType());
			outputRecord.setOrderId(event.getOrderId());
			outputRecord.applyDataFromMetaData(metaData);
			outputRecord.setSpuInventoryMap(new HashMap<>());
			// The change lines are grouped by SPU code exactly as for input records, with one SPU
			// lookup per group and one SKU lookup per line.
			for(Inventory inventory : event.getInventories()){
				SpuInventoryInfo spuInventoryInfo = outputRecord.getSpuInventoryMap().get(inventory.getSpuCode());
				if(spuInventoryInfo==null){
					spuInventoryInfo = new SpuInventoryInfo();
					spuInventoryInfo.setSpuCode(inventory.getSpuCode());
					spuInventoryInfo.setSpu(
							spuEntryRepository.findOne(
									QSpuEntry.spuEntry.code.eq(
											spuInventoryInfo.getSpuCode())
									.and(QSpuEntry.spuEntry.channelId.eq(channelId))
									.and(QSpuEntry.spuEntry.shopId.isNull())));
					spuInventoryInfo.setInventories(new HashSet<>());
					outputRecord.getSpuInventoryMap().put(spuInventoryInfo.getSpuCode(), spuInventoryInfo);
				}
				SkuInventoryInfo skuInventoryInfo = new SkuInventoryInfo();
				skuInventoryInfo.setSpuCode(spuInventoryInfo.getSpuCode()); 
				skuInventoryInfo.setBarcode(inventory.getBarcode());
				skuInventoryInfo.setQuantity(inventory.getQuantity());
				skuInventoryInfo.setSpu(spuInventoryInfo.getSpu());
				skuInventoryInfo.setSku(
						skuEntryRepository.findOne(
								QSkuEntry.skuEntry.barcode.eq(inventory.getBarcode())
								.and(QSkuEntry.skuEntry.channelId.eq(channelId))
								.and(QSkuEntry.skuEntry.shopId.isNull())));
				spuInventoryInfo.getInventories().add(skuInventoryInfo);
			}
			// The output record is saved before the input record so that it has the id the input
			// record stores as outputRecordId.
			outputRecord = outputRecordEntryRepository.save(outputRecord);
			LogUtils.info(System.currentTimeMillis()+"====出库单已生成"+event.getId());
			
			//记录未完成状态的入库单
			InputRecordEntry inputRecord = new InputRecordEntry();
			// The unfinished input record belongs to the target warehouse, not the source, and is
			// given the output record's SPU map so both list the same lines.
			inputRecord.setWarehouseId(event.getTargetWarehouseId());
			inputRecord.setBn(event.getBn());
			inputRecord.setCreated(event.getCreated());
			inputRecord.setStatus(InputRecordStatus.HAVE_NOT_DONE);
			inputRecord.setType(TransferType.INPUT_BY_DISTRIBUTE);
			inputRecord.setOutputRecordId(outputRecord.getId());
			inputRecord.setOrderId(event.getOrderId());
			inputRecord.applyDataFromMetaData(metaData);
			// The shop that owns the target warehouse supplies the shop id; if there is no such
			// shop, the id stays unset.
			ShopEntry targetShop = shopEntryRepository.findOne(QShopEntry.shopEntry.warehouseId.eq(event.getTargetWarehouseId()));
			if(targetShop!=null){
				inputRecord.setShopId(targetShop.getId());
			}
			inputRecord.setSpuInventoryMap(outputRecord.getSpuInventoryMap());
			// The two-way link needs a second save of the output record: the input record's id
			// exists only after its own save, and only then can it be set on the output record.
			inputRecord = inputRecordEntryRepository.save(inputRecord);
			outputRecord.setInputRecordId(inputRecord.getId());
			outputRecord = outputRecordEntryRepository.save(outputRecord);
			LogUtils.info(System.currentTimeMillis()+"====未入库的入库单已生成"+event.getId());
		}else if(TransferType.OUTPUT_BY_TRANSFER.equals(event.getType())){
			//同步用于展示的sku库存
			Set<SkuInventoryEntry> skuInventoriesToSave = new HashSet<SkuInventoryEntry>(event.getResultInventories().size());
			
			// Transfer output applies the same per-barcode transitional increase and total update
			// as distribution, and likewise needs a change line for every result barcode.
			for(Inventory inventory:event.getResultInventories()){
				String barcode = inventory.getBarcode();	//商品条码
				//查出sku库存信息
				BooleanExpression expression = QSkuInventoryEntry.skuInventoryEntry
						.warehouseId.eq(event.getId())
						.and(QSkuInventoryEntry.skuInventoryEntry.barcode.eq(barcode));
				SkuInventoryEntry skuInventory = skuInventoryEntryRepository.findOne(expression);
				if(skuInventory==null){
					skuInventory = new SkuInventoryEntry();
					skuInventory.setBarcode(barcode);
					skuInventory.setSpuCode(inventory.getSpuCode());
					skuInventory.setSpu(
							spuEntryRepository.findOne(
									QSpuEntry.spuEntry.code.eq(
											skuInventory.getSpuCode())
									.and(QSpuEntry.spuEntry.channelId.eq(channelId))
									.and(QSpuEntry.spuEntry.shopId.isNull())));
					skuInventory.setSku(
							skuEntryRepository.findOne(
									QSkuEntry.skuEntry.barcode.eq(
											skuInventory.getBarcode())
									.and(QSkuEntry.skuEntry.channelId.eq(channelId))
									.and(QSkuEntry.skuEntry.shopId.isNull())));
					skuInventory.setWarehouseId(event.getId());
					skuInventory.applyDataFromMetaData(metaData);
					skuInventory.setReservedQuantity(0);
					skuInventory.setTransitionalQuantity(0);
				}
				
				// The moved quantity is added to transitional stock; for example, 0 held in
				// transit and 6 transferred give 6. The transfer branch of the input handler later
				// offsets it.
				Integer changeQuantity = event.getInventories().stream().filter(i -> i.getBarcode().equals(barcode)).findFirst().get().getQuantity();
				skuInventory.setTransitionalQuantity(skuInventory.getTransitionalQuantity()+changeQuantity);
				
				skuInventory.setQuantity(inventory.getQuantity());
				
				skuInventoriesToSave.add(skuInventory);
			}
			List<SkuInventoryEntry> skuInventoryEntryList = skuInventoryEntryRepository.save(skuInventoriesToSave);
			LogUtils.info(System.currentTimeMillis()+"====sku库存修改成功"+event.getId());
			
			//同步用于展示的spu库存
			Map<String,SpuInventoryEntry> spuInventoriesToSave = new HashMap<>(skuInventoryEntryList.size());
			// The SKU rows are regrouped under cached SPU rows per SPU code, as in the
			// distribution branch.
			for(SkuInventoryEntry skuInventoryEntry : skuInventoryEntryList){
				SpuInventoryEntry spuInventory = spuInventoriesToSave.get(skuInventoryEntry.getSpuCode());
				if(spuInventory==null){
					spuInventory = spuInventoryEntryRepository.findOne(
							QSpuInventoryEntry.spuInventoryEntry.warehouseId.eq(skuInventoryEntry.getWarehouseId())
							.and(QSpuInventoryEntry.spuInventoryEntry.spuCode.eq(skuInventoryEntry.getSpuCode())));
					if(spuInventory==null){
						spuInventory = new SpuInventoryEntry();
						spuInventory.setSpu(skuInventoryEntry.getSpu());
						spuInventory.setInventories(new HashSet<SkuInventoryEntry>());
						spuInventory.setSpuCode(skuInventoryEntry.getSpuCode());
						spuInventory.setWarehouseId(skuInventoryEntry.getWarehouseId());
						spuInventory.applyDataFromMetaData(metaData);
					}
					spuInventoriesToSave.put(spuInventory.getSpuCode(), spuInventory);
				}
				spuInventory.getInventories().remove(skuInventoryEntry);	//这一句必不可少
				spuInventory.getInventories().add(skuInventoryEntry);	//这一句必不可少
			}
			
			spuInventoriesToSave.values().forEach(SpuInventoryEntry::init);
			spuInventoryEntryRepository.save(spuInventoriesToSave.values());
			LogUtils.info(System.currentTimeMillis()+"====spu库存修改成功"+event.getId());
			
			List<InventoryLogEntry> inventoryLogEntries = new ArrayList<>(event.getInventories().size());
			for(Inventory inventory:event.getInventories()){
				InventoryLogEntry logEntry = new InventoryLogEntry();
				logEntry.setWarehouseId(event.getId());
				logEntry.setWarehouseName(event.getWarehouseName());
				logEntry.setBarcode(inventory.getBarcode());
				logEntry.setQuantity(inventory.getQuantity());
				logEntry.setCreated(event.getCreated());
				logEntry.setType(event.getType());
				logEntry.setSpuCode(inventory.getSpuCode());
				logEntry.applyDataFromMetaData(metaData);
				inventoryLogEntries.add(logEntry);
			}
			
			inventoryLogEntries = inventoryLogEntryRepository.save(inventoryLogEntries);
			LogUtils.info(System.currentTimeMillis()+"====生成单项库存流水成功"+event.getId());
			
			// The source warehouse's map is updated from the result lines, and this reloaded row
			// also supplies the shop id for the output record below.
			WarehouseEntry warehouseEntry = repository.findOne(event.getId());
			for(Inventory inventory:event.getResultInventories()){
				warehouseEntry.getInventories().put(inventory.getBarcode(), inventory);
			}
			repository.save(warehouseEntry);
			saveChannelInventories(warehouseEntry);
			
			if(StringUtils.isBlank(event.getBn())){
				event.setBn(String.valueOf(System.currentTimeMillis()));
			}
			if(StringUtils.isBlank(event.getInputBn())){
				event.setInputBn(String.valueOf(System.currentTimeMillis()));
			}
			OutputRecordEntry outputRecord = new OutputRecordEntry();
			outputRecord.setWarehouseId(event.getId());
			outputRecord.setBn(event.getBn());
			outputRecord.setFinished(event.getCreated());
			outputRecord.setCreated(event.getCreated());
			outputRecord.setStatus(OutputRecordStatus.DONE);
			outputRecord.setType(event.getType());
			outputRecord.setOrderId(event.getOrderId());
			outputRecord.applyDataFromMetaData(metaData);
			// Unlike the distribution branch, the output record here takes the source warehouse's
			// shop id.
			outputRecord.setShopId(warehouseEntry.getShopId());
			outputRecord.setSpuInventoryMap(new HashMap<>());
			for(Inventory inventory : event.getInventories()){
				SpuInventoryInfo spuInventoryInfo = outputRecord.getSpuInventoryMap().get(inventory.getSpuCode());
				if(spuInventoryInfo==null){
					spuInventoryInfo = new SpuInventoryInfo();
					spuInventoryInfo.setSpuCode(inventory.getSpuCode());
					spuInventoryInfo.setSpu(
							spuEntryRepository.findOne(
									QSpuEntry.spuEntry.code.eq(
											spuInventoryInfo.getSpuCode())
									.and(QSpuEntry.spuEntry.channelId.eq(channelId))
									.and(QSpuEntry.spuEntry.shopId.isNull())));
					spuInventoryInfo.setInventories(new HashSet<>());
					outputRecord.getSpuInventoryMap().put(spuInventoryInfo.getSpuCode(), spuInventoryInfo);
				}
				SkuInventoryInfo skuInventoryInfo = new SkuInventoryInfo();
				skuInventoryInfo.setSpuCode(spuInventoryInfo.getSpuCode()); 
				skuInventoryInfo.setBarcode(inventory.getBarcode());
				skuInventoryInfo.setQuantity(inventory.getQuantity());
				skuInventoryInfo.setSpu(spuInventoryInfo.getSpu());
				skuInventoryInfo.setSku(
						skuEntryRepository.findOne(
								QSkuEntry.skuEntry.barcode.eq(inventory.getBarcode())
								.and(QSkuEntry.skuEntry.channelId.eq(channelId))
								.and(QSkuEntry.skuEntry.shopId.isNull())));
				spuInventoryInfo.getInventories().add(skuInventoryInfo);
			}
			outputRecord = outputRecordEntryRepository.save(outputRecord);
			LogUtils.info(System.currentTimeMillis()+"====出库单已生成"+event.getId());
			
			//记录未完成状态的入库单
			InputRecordEntry inputRecord = new InputRecordEntry();
			inputRecord.setWarehouseId(event.getTargetWarehouseId());
			inputRecord.setBn(event.getBn());
			inputRecord.setCreated(event.getCreated());
			inputRecord.setStatus(InputRecordStatus.HAVE_NOT_DONE);
			// This record is completed later by the transfer branch of the input handler, which
			// finds it by the shared bn.
			inputRecord.setType(TransferType.INPUT_BY_TRANSFER);
			inputRecord.setOutputRecordId(outputRecord.getId());
			inputRecord.setOrderId(event.getOrderId());
			inputRecord.applyDataFromMetaData(metaData);
			ShopEntry targetShop = shopEntryRepository.findOne(QShopEntry.shopEntry.warehouseId.eq(event.getTargetWarehouseId()));
			if(targetShop!=null){
				inputRecord.setShopId(targetShop.getId());
			}
			inputRecord.setSpuInventoryMap(outputRecord.getSpuInventoryMap());
			inputRecord = inputRecordEntryRepository.save(inputRecord);
			outputRecord.setInputRecordId(inputRecord.getId());
			outputRecord = outputRecordEntryRepository.save(outputRecord);
			LogUtils.info(System.currentTimeMillis()+"====未入库的入库单已生成"+event.getId());
		}else if(TransferType.OUTPUT_BY_SALE.equals(event.getType())){
			//同步用于展示的sku库存
			Set<SkuInventoryEntry> skuInventoriesToSave = new HashSet<SkuInventoryEntry>(event.getInventories().size());
			// Sale output walks the change lines rather than the result lines, since only reserved
			// quantity moves. The SKU row must exist; otherwise an error is logged and
			// YnacErrorException is thrown with YNAC_204001 before any row is saved.
			for(Inventory inventory:event.getInventories()){
				String barcode = inventory.getBarcode();	//商品条码
				//查出sku库存信息
				BooleanExpression expression = QSkuInventoryEntry.skuInventoryEntry
						.warehouseId.eq(event.getId())
						.and(QSkuInventoryEntry.skuInventoryEntry.barcode.eq(barcode));
				SkuInventoryEntry skuInventory = skuInventoryEntryRepository.findOne(expression);
				if(skuInventory==null){
					LogUtils.error(System.currentTimeMillis()+"====销售出库时库存异常"+event);
					throw new YnacErrorException(YnacError.YNAC_204001);
				}
				// Reserved quantity drops by the sold quantity; for example, 8 reserved and 3 sold
				// leave 5. The total quantity is not touched in this branch.
				skuInventory.setReservedQuantity(skuInventory.getReservedQuantity()-inventory.getQuantity());
				
				skuInventoriesToSave.add(skuInventory);
			}
			List<SkuInventoryEntry> skuInventoryEntryList = skuInventoryEntryRepository.save(skuInventoriesToSave);
			LogUtils.info(System.currentTimeMillis()+"====sku库存修改成功"+event.getId());
			
			//同步用于展示的spu库存
			Map<String,SpuInventoryEntry> spuInventoriesToSave = new HashMap<>(skuInventoryEntryList.size());
			// Only SKU rows that already existed reach this point, but the SPU row is still
			// created if it is missing, as in the other branches.
			for(SkuInventoryEntry skuInventoryEntry : skuInventoryEntryList){
				SpuInventoryEntry spuInventory = spuInventoriesToSave.get(skuInventoryEntry.getSpuCode());
				if(spuInventory==null){
					spuInventory = spuInventoryEntryRepository.findOne(
							QSpuInventoryEntry.spuInventoryEntry.warehouseId.eq(skuInventoryEntry.getWarehouseId())
							.and(QSpuInventoryEntry.spuInventoryEntry.spuCode.eq(skuInventoryEntry.getSpuCode())));
					if(spuInventory==null){
						spuInventory = new SpuInventoryEntry();
						spuInventory.setSpu(skuInventoryEntry.getSpu());
						spuInventory.setInventories(new HashSet<SkuInventoryEntry>());
						spuInventory.setSpuCode(skuInventoryEntry.getSpuCode());
						spuInventory.setWarehouseId(skuInventoryEntry.getWarehouseId());
						spuInventory.applyDataFromMetaData(metaData);
					}
					spuInventoriesToSave.put(spuInventory.getSpuCode(), spuInventory);
				}
				spuInventory.getInventories().remove(skuInventoryEntry);	//这一句必不可少
				spuInventory.getInventories().add(skuInventoryEntry);	//这一句必不可少
			}
			
			spuInventoriesToSave.values().forEach(SpuInventoryEntry::init);
			spuInventoryEntryRepository.save(spuInventoriesToSave.values());
			LogUtils.info(System.currentTimeMillis()+"====spu库存修改成功"+event.getId());
			
			List<InventoryLogEntry> inventoryLogEntries = new ArrayList<>(event.getInventories().size());
			// One log row is written per sold line, with the sold quantity.
			for(Inventory inventory:event.getInventories()){
				InventoryLogEntry logEntry = new InventoryLogEntry();
				logEntry.setWarehouseId(event.getId());
				logEntry.setWarehouseName(event.getWarehouseName());
				logEntry.setBarcode(inventory.getBarcode());
				logEntry.setQuantity(inventory.getQuantity());
				logEntry.setCreated(event.getCreated());
				logEntry.setType(event.getType());
				logEntry.setSpuCode(inventory.getSpuCode());
				logEntry.applyDataFromMetaData(metaData);
				inventoryLogEntries.add(logEntry);
			}
			
			inventoryLogEntries = inventoryLogEntryRepository.save(inventoryLogEntries);
			LogUtils.info(System.currentTimeMillis()+"====生成单项库存流水成功"+event.getId());
			
			// The warehouse's inventory map is not updated from result lines here, and its channel
			// rows are not rebuilt; only the order's reservation is consumed.
			WarehouseEntry warehouseEntry = repository.findOne(event.getId());
			// This is null when the order has no reservation in this warehouse, in which case the
			// reservation map is left as it is.
			Set<Inventory> inventories = warehouseEntry.getReservedInventories().get(event.getOrderId());
			if(inventories!=null){
				for(Inventory inventory : event.getInventories()){
					// Each sold line is matched to the reserved line with the same barcode. Equal
					// quantities remove the line; otherwise the rest stays, so 5 reserved and 2
					// sold leave 3. Objects.equals compares the boxed quantities by value.
					Inventory reservedInventory = inventories.stream().filter(i -> i.getBarcode().equals(inventory.getBarcode())).findFirst().orElse(null);
					if(reservedInventory!=null){
						if(Objects.equals(reservedInventory.getQuantity(), inventory.getQuantity())){
							inventories.remove(reservedInventory);
						}else{
							reservedInventory.setQuantity(reservedInventory.getQuantity()-inventory.getQuantity());
						}
					}
				}
				// Once every line of the order is consumed, the order's key is removed from the
				// reservation map.
				if(inventories.size()==0){
					warehouseEntry.getReservedInventories().remove(event.getOrderId());
				}
			}
			repository.save(warehouseEntry);
			
			if(StringUtils.isBlank(event.getBn())){
				event.setBn(String.valueOf(System.currentTimeMillis()));
			}
			// Each sale output writes its own done record, with created and finished set to the
			// event's time and the shop id taken from the warehouse.
			OutputRecordEntry outputRecord = new OutputRecordEntry();
			outputRecord.setWarehouseId(event.getId());
			outputRecord.setBn(event.getBn());
			outputRecord.setFinished(event.getCreated());
			outputRecord.setCreated(event.getCreated());
			outputRecord.setStatus(OutputRecordStatus.DONE);
			outputRecord.setType(event.getType());
			outputRecord.setOrderId(event.getOrderId());
			outputRecord.applyDataFromMetaData(metaData);
			outputRecord.setShopId(warehouseEntry.getShopId());
			outputRecord.setSpuInventoryMap(new HashMap<>());
			for(Inventory inventory : event.getInventories()){
				SpuInventoryInfo spuInventoryInfo = outputRecord.getSpuInventoryMap().get(inventory.getSpuCode());
				if(spuInventoryInfo==null){
					spuInventoryInfo = new SpuInventoryInfo();
					spuInventoryInfo.setSpuCode(inventory.getSpuCode());
					spuInventoryInfo.setSpu(
							spuEntryRepository.findOne(
									QSpuEntry.spuEntry.code.eq(
											spuInventoryInfo.getSpuCode())
									.and(QSpuEntry.spuEntry.channelId.eq(channelId))
									.and(QSpuEntry.spuEntry.shopId.isNull())));
					spuInventoryInfo.setInventories(new HashSet<>());
					outputRecord.getSpuInventoryMap().put(spuInventoryInfo.getSpuCode(), spuInventoryInfo);
				}
				SkuInventoryInfo skuInventoryInfo = new SkuInventoryInfo();
				skuInventoryInfo.setSpuCode(spuInventoryInfo.getSpuCode()); 
				skuInventoryInfo.setBarcode(inventory.getBarcode());
				skuInventoryInfo.setQuantity(inventory.getQuantity());
				skuInventoryInfo.setSpu(spuInventoryInfo.getSpu());
				skuInventoryInfo.setSku(
						skuEntryRepository.findOne(
								QSkuEntry.skuEntry.barcode.eq(inventory.getBarcode())
								.and(QSkuEntry.skuEntry.channelId.eq(channelId))
								.and(QSkuEntry.skuEntry.shopId.isNull())));
				spuInventoryInfo.getInventories().add(skuInventoryInfo);
			}
			outputRecord = outputRecordEntryRepository.save(outputRecord);
			LogUtils.info(System.currentTimeMillis()+"====出库单已生成"+event.getId());
		}else{
			//同步用于展示的sku库存
					Set<SkuInventoryEntry> skuInventoriesToSave = new HashSet<SkuInventoryEntry>(event.getResultInventories().size());
					// For any other output type, totals are set from the result lines with no
					// reserved or transitional change, and only a done output record is written.
					for(Inventory inventory:event.getResultInventories()){
						String barcode = inventory.getBarcode();	//商品条码
						//查出sku库存信息
						BooleanExpression expression = QSkuInventoryEntry.skuInventoryEntry
								.warehouseId.eq(event.getId())
								.and(QSkuInventoryEntry.skuInventoryEntry.barcode.eq(barcode));
						SkuInventoryEntry skuInventory = skuInventoryEntryRepository.findOne(expression);
						if(skuInventory==null){
							skuInventory = new SkuInventoryEntry();
							skuInventory.setBarcode(barcode);
							skuInventory.setSpuCode(inventory.getSpuCode());
							skuInventory.setSpu(
									spuEntryRepository.findOne(
											QSpuEntry.spuEntry.code.eq(
													skuInventory.getSpuCode())
											.and(QSpuEntry.spuEntry.channelId.eq(channelId))
											.and(QSpuEntry.spuEntry.shopId.isNull())));
							skuInventory.setSku(
									skuEntryRepository.findOne(
											QSkuEntry.skuEntry.barcode.eq(
													skuInventory.getBarcode())
											.and(QSkuEntry.skuEntry.channelId.eq(channelId))
											.and(QSkuEntry.skuEntry.shopId.isNull())));
							skuInventory.setWarehouseId(event.getId());
							skuInventory.applyDataFromMetaData(metaData);
							skuInventory.setReservedQuantity(0);
							skuInventory.setTransitionalQuantity(0);
						}
						
						skuInventory.setQuantity(inventory.getQuantity());
						
						skuInventoriesToSave.add(skuInventory);
					}
					List<SkuInventoryEntry> skuInventoryEntryList = skuInventoryEntryRepository.save(skuInventoriesToSave);
					LogUtils.info(System.currentTimeMillis()+"====sku库存修改成功"+event.getId());
					
					//同步用于展示的spu库存
					Map<String,SpuInventoryEntry> spuInventoriesToSave = new HashMap<>(skuInventoryEntryList.size());
					// The SKU rows are regrouped under cached SPU rows per SPU code, as in the
					// other branches.
					for(SkuInventoryEntry skuInventoryEntry : skuInventoryEntryList){
						SpuInventoryEntry spuInventory = spuInventoriesToSave.get(skuInventoryEntry.getSpuCode());
						if(spuInventory==null){
							spuInventory = spuInventoryEntryRepository.findOne(
									QSpuInventoryEntry.spuInventoryEntry.warehouseId.eq(skuInventoryEntry.getWarehouseId())
									.and(QSpuInventoryEntry.spuInventoryEntry.spuCode.eq(skuInventoryEntry.getSpuCode())));
							if(spuInventory==null){
								spuInventory = new SpuInventoryEntry();
								spuInventory.setSpu(skuInventoryEntry.getSpu());
								spuInventory.setInventories(new HashSet<SkuInventoryEntry>());
								spuInventory.setSpuCode(skuInventoryEntry.getSpuCode());
								spuInventory.setWarehouseId(skuInventoryEntry.getWarehouseId());
								spuInventory.applyDataFromMetaData(metaData);
							}
							spuInventoriesToSave.put(spuInventory.getSpuCode(), spuInventory);
						}
						spuInventory.getInventories().remove(skuInventoryEntry);	//这一句必不可少
						spuInventory.getInventories().add(skuInventoryEntry);	//这一句必不可少
					}
					
					spuInventoriesToSave.values().forEach(SpuInventoryEntry::init);
					spuInventoryEntryRepository.save(spuInventoriesToSave.values());
					LogUtils.info(System.currentTimeMillis()+"====spu库存修改成功"+event.getId());
					
					List<InventoryLogEntry> inventoryLogEntries = new ArrayList<>(event.getInventories().size());
					for(Inventory inventory:event.getInventories()){
						InventoryLogEntry logEntry = new InventoryLogEntry();
						logEntry.setWarehouseId(event.getId());
						logEntry.setWarehouseName(event.getWarehouseName());
						logEntry.setBarcode(inventory.getBarcode());
						logEntry.setQuantity(inventory.getQuantity());
						logEntry.setCreated(event.getCreated());
						logEntry.setType(event.getType());
						logEntry.setSpuCode(inventory.getSpuCode());
						logEntry.applyDataFromMetaData(metaData);
						inventoryLogEntries.add(logEntry);
					}
					
					inventoryLogEntries = inventoryLogEntryRepository.save(inventoryLogEntries);
					LogUtils.info(System.currentTimeMillis()+"====生成单项库存流水成功"+event.getId());
					
					// The warehouse map takes the result lines, and its channel rows are rebuilt.
					WarehouseEntry warehouseEntry = repository.findOne(event.getId());
					for(Inventory inventory:event.getResultInventories()){
						warehouseEntry.getInventories().put(inventory.getBarcode(), inventory);
					}
					repository.save(warehouseEntry);
					saveChannelInventories(warehouseEntry);
					
					if(StringUtils.isBlank(event.getBn())){
						event.setBn(String.valueOf(System.currentTimeMillis()));
					}
					// The output record has no linked input record on this path, and a blank bn is
					// first filled with the millisecond time.
					OutputRecordEntry outputRecord = new OutputRecordEntry();
					outputRecord.setWarehouseId(event.getId());
					outputRecord.setBn(event.getBn());
					outputRecord.setFinished(event.getCreated());
					outputRecord.setCreated(event.getCreated());
					outputRecord.setStatus(OutputRecordStatus.DONE);
					outputRecord.setType(event.getType());
					outputRecord.setOrderId(event.getOrderId());
					outputRecord.applyDataFromMetaData(metaData);
					outputRecord.setShopId(warehouseEntry.getShopId());
					outputRecord.setSpuInventoryMap(new HashMap<>());
					for(Inventory inventory : event.getInventories()){
						SpuInventoryInfo spuInventoryInfo = outputRecord.getSpuInventoryMap().get(inventory.getSpuCode());
						if(spuInventoryInfo==null){
							spuInventoryInfo = new SpuInventoryInfo();
							spuInventoryInfo.setSpuCode(inventory.getSpuCode());
							spuInventoryInfo.setSpu(
									spuEntryRepository.findOne(
											QSpuEntry.spuEntry.code.eq(
													spuInventoryInfo.getSpuCode())
											.and(QSpuEntry.spuEntry.channelId.eq(channelId))
											.and(QSpuEntry.spuEntry.shopId.isNull())));
							spuInventoryInfo.setInventories(new HashSet<>());
							outputRecord.getSpuInventoryMap().put(spuInventoryInfo.getSpuCode(), spuInventoryInfo);
						}
						SkuInventoryInfo skuInventoryInfo = new SkuInventoryInfo();
						skuInventoryInfo.setSpuCode(spuInventoryInfo.getSpuCode()); 
						skuInventoryInfo.setBarcode(inventory.getBarcode());
						skuInventoryInfo.setQuantity(inventory.getQuantity());
						skuInventoryInfo.setSpu(spuInventoryInfo.getSpu());
						skuInventoryInfo.setSku(
								skuEntryRepository.findOne(
										QSkuEntry.skuEntry.barcode.eq(inventory.getBarcode())
										.and(QSkuEntry.skuEntry.channelId.eq(channelId))
										.and(QSkuEntry.skuEntry.shopId.isNull())));
						spuInventoryInfo.getInventories().add(skuInventoryInfo);
					}
					outputRecord = outputRecordEntryRepository.save(outputRecord);
					LogUtils.info(System.currentTimeMillis()+"====出库单已生成"+event.getId());
		}
	}

	/**
	 * Reservation adds each result barcode's matching change line to its reserved quantity and
	 * sets its total from the result line; for example, reserved 0 and an order for 4 give 4. A
	 * result barcode without a change line makes findFirst().get() throw.
	 */
	@EventSourcingHandler
	public void on(WarehouseReservedEvent event, MetaData metaData) {
		String channelId = metaData.getOrDefault("channelId","channel_id").toString();
		Set<SkuInventoryEntry> skuInventoriesToSave = new HashSet<SkuInventoryEntry>(event.getResultInventories().size());
		
		for(Inventory inventory:event.getResultInventories()){
			String barcode = inventory.getBarcode();	//商品条码
			//查出sku库存信息
			BooleanExpression expression = QSkuInventoryEntry.skuInventoryEntry
					.warehouseId.eq(event.getId())
					.and(QSkuInventoryEntry.skuInventoryEntry.barcode.eq(barcode));
			SkuInventoryEntry skuInventory = skuInventoryEntryRepository.findOne(expression);
			if(skuInventory==null){
				skuInventory = new SkuInventoryEntry();
				skuInventory.setBarcode(barcode);
				skuInventory.setSpuCode(inventory.getSpuCode());
				skuInventory.setSpu(
						spuEntryRepository.findOne(
								QSpuEntry.spuEntry.code.eq(
										skuInventory.getSpuCode())
								.and(QSpuEntry.spuEntry.channelId.eq(channelId))
								.and(QSpuEntry.spuEntry.shopId.isNull())));
				skuInventory.setSku(
						skuEntryRepository.findOne(
								QSkuEntry.skuEntry.barcode.eq(
										skuInventory.getBarcode())
								.and(QSkuEntry.skuEntry.channelId.eq(channelId))
								.and(QSkuEntry.skuEntry.shopId.isNull())));
				skuInventory.setWarehouseId(event.getId());
				skuInventory.applyDataFromMetaData(metaData);
				skuInventory.setReservedQuantity(0);
				skuInventory.setTransitionalQuantity(0);
			}
			
			Integer changeQuantity = event.getInventories().stream().filter(i -> i.getBarcode().equals(barcode)).findFirst().get().getQuantity();
			skuInventory.setReservedQuantity(skuInventory.getReservedQuantity()+changeQuantity);
			
			skuInventory.setQuantity(inventory.getQuantity());
			
			skuInventoriesToSave.add(skuInventory);
		}
		List<SkuInventoryEntry> skuInventoryEntryList = skuInventoryEntryRepository.save(skuInventoriesToSave);
		LogUtils.info(System.currentTimeMillis()+"====sku库存修改成功"+event.getId());
		
		//同步用于展示的spu库存
		Map<String,SpuInventoryEntry> spuInventoriesToSave = new HashMap<>(skuInventoryEntryList.size());
		// The SKU rows are regrouped under cached SPU rows per SPU code, then init is called and
		// they are saved, as in the inventory handlers above.
		for(SkuInventoryEntry skuInventoryEntry : skuInventoryEntryList){
			SpuInventoryEntry spuInventory = spuInventoriesToSave.get(skuInventoryEntry.getSpuCode());
			if(spuInventory==null){
				spuInventory = spuInventoryEntryRepository.findOne(
						QSpuInventoryEntry.spuInventoryEntry.warehouseId.eq(skuInventoryEntry.getWarehouseId())
						.and(QSpuInventoryEntry.spuInventoryEntry.spuCode.eq(skuInventoryEntry.getSpuCode())));
				if(spuInventory==null){
					spuInventory = new SpuInventoryEntry();
					spuInventory.setSpu(skuInventoryEntry.getSpu());
					spuInventory.setInventories(new HashSet<SkuInventoryEntry>());
					spuInventory.setSpuCode(skuInventoryEntry.getSpuCode());
					spuInventory.setWarehouseId(skuInventoryEntry.getWarehouseId());
					spuInventory.applyDataFromMetaData(metaData);
				}
				spuInventoriesToSave.put(spuInventory.getSpuCode(), spuInventory);
			}
			spuInventory.getInventories().remove(skuInventoryEntry);	//这一句必不可少
			spuInventory.getInventories().add(skuInventoryEntry);	//这一句必不可少
		}
		
		spuInventoriesToSave.values().forEach(SpuInventoryEntry::init);
		spuInventoryEntryRepository.save(spuInventoriesToSave.values());
		LogUtils.info(System.currentTimeMillis()+"====spu库存修改成功"+event.getId());
		
		WarehouseEntry warehouseEntry = repository.findOne(event.getId());
		
		// The reservation map may be null on a warehouse that has never had a reservation.
		if(warehouseEntry.getReservedInventories()==null){
			warehouseEntry.setReservedInventories(new HashMap<>());
		}
		
		for(Inventory inventory:event.getResultInventories()){
			warehouseEntry.getInventories().put(inventory.getBarcode(), inventory);
		}
		// The order's change lines are stored under its order id. A second reservation for the
		// same order replaces the first set rather than adding to it.
		warehouseEntry.getReservedInventories().put(event.getOrderId(), event.getInventories());
		repository.save(warehouseEntry);
		saveChannelInventories(warehouseEntry);
		

		// An unfinished sale output record is written at reservation time. Its bn is the
		// millisecond time, and its created time is the current time rather than the event's time.
		OutputRecordEntry outputRecord = new OutputRecordEntry();
		outputRecord.setWarehouseId(event.getId());
		outputRecord.setBn(String.valueOf(System.currentTimeMillis()));
		outputRecord.setCreated(new Date());
		outputRecord.setStatus(OutputRecordStatus.HAVE_NOT_DONE);
		outputRecord.setType(TransferType.OUTPUT_BY_SALE);
		outputRecord.setOrderId(event.getOrderId());
		outputRecord.applyDataFromMetaData(metaData);
		outputRecord.setShopId(warehouseEntry.getShopId());
		outputRecord.setSpuInventoryMap(new HashMap<>());
		// The order's lines are grouped by SPU code into the record, as in the output handler.
		for(Inventory inventory : event.getInventories()){
			SpuInventoryInfo spuInventoryInfo = outputRecord.getSpuInventoryMap().get(inventory.getSpuCode());
			if(spuInventoryInfo==null){
				spuInventoryInfo = new SpuInventoryInfo();
				spuInventoryInfo.setSpuCode(inventory.getSpuCode());
				spuInventoryInfo.setSpu(
						spuEntryRepository.findOne(
								QSpuEntry.spuEntry.code.eq(
										spuInventoryInfo.getSpuCode())
								.and(QSpuEntry.spuEntry.channelId.eq(channelId))
								.and(QSpuEntry.spuEntry.shopId.isNull())));
				spuInventoryInfo.setInventories(new HashSet<>());
				outputRecord.getSpuInventoryMap().put(spuInventoryInfo.getSpuCode(), spuInventoryInfo);
			}
			SkuInventoryInfo skuInventoryInfo = new SkuInventoryInfo();
			skuInventoryInfo.setSpuCode(spuInventoryInfo.getSpuCode()); 
			skuInventoryInfo.setBarcode(inventory.getBarcode());
			skuInventoryInfo.setQuantity(inventory.getQuantity());
			skuInventoryInfo.setSpu(spuInventoryInfo.getSpu());
			skuInventoryInfo.setSku(
					skuEntryRepository.findOne(
							QSkuEntry.skuEntry.barcode.eq(inventory.getBarcode())
							.and(QSkuEntry.skuEntry.channelId.eq(channelId))
							.and(QSkuEntry.skuEntry.shopId.isNull())));
			spuInventoryInfo.getInventories().add(skuInventoryInfo);
		}
		outputRecord = outputRecordEntryRepository.save(outputRecord);
		LogUtils.info(System.currentTimeMillis()+"====出库单已生成"+event.getId());
	}

	/**
	 * Cancellation takes the order's reservation off the warehouse first, because those removed
	 * lines, not the event's lines, give the amounts to subtract from reserved quantity.
	 */
	@EventSourcingHandler
	public void on(WarehouseReservationCancelEvent event, MetaData metaData) {
		WarehouseEntry warehouseEntry = repository.findOne(event.getId());
		for(Inventory inventory:event.getResultInventories()){
			warehouseEntry.getInventories().put(inventory.getBarcode(), inventory);
		}

		
		// Map.remove returns the order's lines and drops the key in one step. The order must have
		// a reservation here, because the stream below is called on what remove returned.
		Set<Inventory> changeInventories = warehouseEntry.getReservedInventories().remove(event.getOrderId());
		repository.save(warehouseEntry);
		saveChannelInventories(warehouseEntry);
		
		String channelId = metaData.getOrDefault("channelId","channel_id").toString();
		Set<SkuInventoryEntry> skuInventoriesToSave = new HashSet<SkuInventoryEntry>(event.getResultInventories().size());
		// The totals are set from the result lines, and a missing SKU row is created with zero
		// reserved and transitional quantities.
		for(Inventory inventory:event.getResultInventories()){
			String barcode = inventory.getBarcode();	//商品条码
			//查出sku库存信息
			BooleanExpression expression = QSkuInventoryEntry.skuInventoryEntry
					.warehouseId.eq(event.getId())
					.and(QSkuInventoryEntry.skuInventoryEntry.barcode.eq(barcode));
			SkuInventoryEntry skuInventory = skuInventoryEntryRepository.findOne(expression);
			if(skuInventory==null){
				skuInventory = new SkuInventoryEntry();
				skuInventory.setBarcode(barcode);
				skuInventory.setSpuCode(inventory.getSpuCode());
				skuInventory.setSpu(
						spuEntryRepository.findOne(
								QSpuEntry.spuEntry.code.eq(
										skuInventory.getSpuCode())
								.and(QSpuEntry.spuEntry.channelId.eq(channelId))
								.and(QSpuEntry.spuEntry.shopId.isNull())));
				skuInventory.setSku(
						skuEntryRepository.findOne(
								QSkuEntry.skuEntry.barcode.eq(
										skuInventory.getBarcode())
								.and(QSkuEntry.skuEntry.channelId.eq(channelId))
								.and(QSkuEntry.skuEntry.shopId.isNull())));
				skuInventory.setWarehouseId(event.getId());
				skuInventory.applyDataFromMetaData(metaData);
				skuInventory.setReservedQuantity(0);
				skuInventory.setTransitionalQuantity(0);
			}
			
			// Each result barcode's amount comes from the removed reservation; for example, 7
			// reserved with 4 for this order leaves 3. A result barcode absent from the
			// reservation makes get() throw.
			Integer changeQuantity = changeInventories.stream().filter(i -> i.getBarcode().equals(barcode)).findFirst().get().getQuantity();
			
			skuInventory.setReservedQuantity(skuInventory.getReservedQuantity()-changeQuantity);
			
			skuInventory.setQuantity(inventory.getQuantity());
			
			skuInventoriesToSave.add(skuInventory);
		}
		List<SkuInventoryEntry> skuInventoryEntryList = skuInventoryEntryRepository.save(skuInventoriesToSave);
		LogUtils.info(System.currentTimeMillis()+"====sku库存修改成功"+event.getId());
		
		//同步用于展示的spu库存
		Map<String,SpuInventoryEntry> spuInventoriesToSave = new HashMap<>(skuInventoryEntryList.size());
		// The SKU rows are regrouped under cached SPU rows per SPU code before init is called and
		// they are saved.
		for(SkuInventoryEntry skuInventoryEntry : skuInventoryEntryList){
			SpuInventoryEntry spuInventory = spuInventoriesToSave.get(skuInventoryEntry.getSpuCode());
			if(spuInventory==null){
				spuInventory = spuInventoryEntryRepository.findOne(
						QSpuInventoryEntry.spuInventoryEntry.warehouseId.eq(skuInventoryEntry.getWarehouseId())
						.and(QSpuInventoryEntry.spuInventoryEntry.spuCode.eq(skuInventoryEntry.getSpuCode())));
				if(spuInventory==null){
					spuInventory = new SpuInventoryEntry();
					spuInventory.setSpu(skuInventoryEntry.getSpu());
					spuInventory.setInventories(new HashSet<SkuInventoryEntry>());
					spuInventory.setSpuCode(skuInventoryEntry.getSpuCode());
					spuInventory.setWarehouseId(skuInventoryEntry.getWarehouseId());
					spuInventory.applyDataFromMetaData(metaData);
				}
				spuInventoriesToSave.put(spuInventory.getSpuCode(), spuInventory);
			}
			spuInventory.getInventories().remove(skuInventoryEntry);	//这一句必不可少
			spuInventory.getInventories().add(skuInventoryEntry);	//这一句必不可少
		}
		
		spuInventoriesToSave.values().forEach(SpuInventoryEntry::init);
		spuInventoryEntryRepository.save(spuInventoriesToSave.values());
		LogUtils.info(System.currentTimeMillis()+"====spu库存修改成功"+event.getId());
	}
	
	/**
	 * Prize distribution gives the same quantity to the warehouse of each listed shop and takes it
	 * from the source warehouse once per shop. Each shop falls into one of three cases: it has no
	 * prize map yet, it already holds this prize, or it holds other prizes but not this one.
	 */
	@EventSourcingHandler
	public void on(WarehousePrizeDistributerEvent event, MetaData metaData){
		// The source prize supplies the image and name copied onto new shop rows, so it must exist
		// whenever a new row is created.
		PrizeEntry prizeEntry = prizeEntryRepository.findOne(QPrizeEntry.prizeEntry.id.eq(event.getPrizeId()));
		event.getShopId().forEach(shopid->{
			// Each shop's warehouse is found by its shop id.
			WarehouseEntry shopwarehouseentry = repository.findOne(QWarehouseEntry.warehouseEntry.shopId.eq(shopid));
			// With an empty or null prize map, the shop gets a map with just this prize, a new
			// prize inventory row and a new shop-level PrizeEntry pointing back to the prize id.
			// Ids come from Axon's IdentifierFactory.
			if(CollectionUtils.isEmpty(shopwarehouseentry.getPrizeInventories())){
				Map<String,Integer> map = new HashMap<>();
				map.put(event.getPrizeId(), event.getQuantity());
				shopwarehouseentry.setPrizeInventories(map);
				repository.save(shopwarehouseentry);
				PrizeInventoriesEntry shopprizeInventoriesEntry = new PrizeInventoriesEntry();
				shopprizeInventoriesEntry.setId(IdentifierFactory.getInstance().generateIdentifier());
				shopprizeInventoriesEntry.setWarehouseId(shopwarehouseentry.getId());
				shopprizeInventoriesEntry.setPrizeId(event.getPrizeId());
				shopprizeInventoriesEntry.setImg(prizeEntry.getImg());
				shopprizeInventoriesEntry.setName(prizeEntry.getName());
				shopprizeInventoriesEntry.setQuantities(event.getQuantity());
				shopprizeInventoriesEntry.setLastModified(new Date());
				shopprizeInventoriesEntry.applyDataFromMetaData(metaData);
				shopprizeInventoriesEntry.setShopId(shopid);
				prizeInventoriesEntryRepository.save(shopprizeInventoriesEntry);
				
				PrizeEntry createshopPrize = new PrizeEntry();
				createshopPrize.setId(IdentifierFactory.getInstance().generateIdentifier());
				createshopPrize.setPrizeId(event.getPrizeId());
				createshopPrize.setImg(prizeEntry.getImg());
				createshopPrize.setName(prizeEntry.getName());
				createshopPrize.applyDataFromMetaData(metaData);
				createshopPrize.setShopId(shopid);
				prizeEntryRepository.save(createshopPrize);
			}else{
				// If the prize is already held, a new map is built from the stored entries and the
				// sum is put in; for example, 5 held and 10 distributed give 15. The shop's prize
				// inventory row, found by prize id and shop id, gets the same increase.
				if(shopwarehouseentry.getPrizeInventories().containsKey(event.getPrizeId())){
					Map<String,Integer> map = new HashMap<>();
					shopwarehouseentry.getPrizeInventories().forEach((key,value)->{
						map.put(key, value);
					});
					map.put(event.getPrizeId(), 
							event.getQuantity()+
							shopwarehouseentry.getPrizeInventories().get(event.getPrizeId()));
					
					shopwarehouseentry.setPrizeInventories(map);
					repository.save(shopwarehouseentry);
					
					PrizeInventoriesEntry shopprizeInventoriesEntry = prizeInventoriesEntryRepository.findOne(
							QPrizeInventoriesEntry.prizeInventoriesEntry.prizeId.eq(event.getPrizeId())
							.and(QPrizeInventoriesEntry.prizeInventoriesEntry.shopId.eq(shopid)));
					shopprizeInventoriesEntry.setLastModified(new Date());
					shopprizeInventoriesEntry.setQuantities(event.getQuantity()+
							shopprizeInventoriesEntry.getQuantities());
					prizeInventoriesEntryRepository.save(shopprizeInventoriesEntry);
				}else{
					// If the prize is not held, the stored entries are copied into a new map with
					// this prize added at the event quantity. New prize inventory and shop prize
					// rows are then created as in the first case.
					Map<String,Integer> map = new HashMap<>();
					shopwarehouseentry.getPrizeInventories().forEach((key,value)->{
						map.put(key, value);
					});
					map.put(event.getPrizeId(), event.getQuantity());
					shopwarehouseentry.setPrizeInventories(map);
					repository.save(shopwarehouseentry);
					
					PrizeInventoriesEntry shopprizeInventoriesEntry = new PrizeInventoriesEntry();
					shopprizeInventoriesEntry.setId(IdentifierFactory.getInstance().generateIdentifier());
					shopprizeInventoriesEntry.setWarehouseId(shopwarehouseentry.getId());
					shopprizeInventoriesEntry.setPrizeId(event.getPrizeId());
					shopprizeInventoriesEntry.setImg(prizeEntry.getImg());
					shopprizeInventoriesEntry.setName(prizeEntry.getName());
					shopprizeInventoriesEntry.setQuantities(event.getQuantity());
					shopprizeInventoriesEntry.setLastModified(new Date());
					shopprizeInventoriesEntry.applyDataFromMetaData(metaData);
					shopprizeInventoriesEntry.setShopId(shopid);
					prizeInventoriesEntryRepository.save(shopprizeInventoriesEntry);
					
					PrizeEntry createshopPrize = new PrizeEntry();
					createshopPrize.setId(IdentifierFactory.getInstance().generateIdentifier());
					createshopPrize.setPrizeId(event.getPrizeId());
					createshopPrize.setImg(prizeEntry.getImg());
					createshopPrize.setName(prizeEntry.getName());
					createshopPrize.applyDataFromMetaData(metaData);
					createshopPrize.setShopId(shopid);
					prizeEntryRepository.save(createshopPrize);
				}
			}
			
			// The source warehouse is reloaded inside the loop, so each shop subtracts from the
			// value the previous shop saved: 50 held, three shops and 10 each leave 40, then 30,
			// then 20. The source must already hold this prize.
			WarehouseEntry channelentry = repository.findOne(QWarehouseEntry.warehouseEntry.id.eq(event.getSourceWarehouseId()));
			Map<String,Integer> map = new HashMap<>();
			channelentry.getPrizeInventories().forEach((key,value)->{
				map.put(key, value);
			});
			map.put(event.getPrizeId(), 
					channelentry.getPrizeInventories().get(event.getPrizeId())-
					event.getQuantity());
			channelentry.setPrizeInventories(map);
			repository.save(channelentry);
			
			// The channel-level prize inventory row is the one with this prize id and no shop id.
			// It drops by the same amount once per shop.
			PrizeInventoriesEntry channelprizeInventoriesEntry = prizeInventoriesEntryRepository.findOne(
					QPrizeInventoriesEntry.prizeInventoriesEntry.prizeId.eq(event.getPrizeId())
					.and(QPrizeInventoriesEntry.prizeInventoriesEntry.shopId.isNull()));
			channelprizeInventoriesEntry.setLastModified(new Date());
			channelprizeInventoriesEntry.setQuantities(channelprizeInventoriesEntry.getQuantities()-
					event.getQuantity());
			prizeInventoriesEntryRepository.save(channelprizeInventoriesEntry);
		});
	}
}
