/*
 * Keeps the shop read model and its per-shop category copies in step with shop events. A created
 * shop is copied from its event, stamped with the message metadata and saved. Its channel's shared
 * categories are then cloned into shop-owned copies, and each copy is mirrored into the category
 * tree as it is saved. Updates merge payment accounts before copying the event's fields, and
 * removal deletes by id. A name change writes nothing here; it sends a warehouse update command
 * through the gateway.
 */
package com.yn.channel.web.query.listener;

import com.yn.channel.infrastructure.gateway.MetaDataGateway;
import com.yn.channel.infrastructure.util.BeanUtils;
import com.yn.channel.query.entry.CategoryEntry;
import com.yn.channel.query.entry.CategoryTreeEntry;
import com.yn.channel.query.entry.QCategoryEntry;
import com.yn.channel.query.entry.ShopEntry;
import com.yn.channel.query.entry.WarehouseEntry;
import com.yn.channel.query.repository.CategoryEntryRepository;
import com.yn.channel.query.repository.CategoryTreeEntryRepository;
import com.yn.channel.query.repository.ShopEntryRepository;
import com.yn.channel.query.repository.WarehouseEntryRepository;
import com.yn.channel.shop.api.event.ShopCreatedEvent;
import com.yn.channel.shop.api.event.ShopRemovedEvent;
import com.yn.channel.shop.api.event.ShopUpdateNameEvent;
import com.yn.channel.shop.api.event.ShopUpdatedEvent;
import com.yn.channel.warehouse.api.command.WarehouseUpdateCommand;

import java.util.HashSet;

import org.apache.commons.lang3.StringUtils;
import org.axonframework.common.IdentifierFactory;
import org.axonframework.eventhandling.EventHandler;
import org.axonframework.messaging.MetaData;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class ShopListener {
	@Autowired
	MetaDataGateway commandGateway;
	@Autowired
	ShopEntryRepository repository;
	@Autowired
	WarehouseEntryRepository warehouseEntryRepository;
	@Autowired
	CategoryEntryRepository categoryEntryRepository;
	@Autowired
	CategoryTreeEntryRepository categoryTreeEntryRepository;

	@EventHandler
	public void on(ShopCreatedEvent event, MetaData metaData) {
		ShopEntry entry = new ShopEntry();
		BeanUtils.copyProperties(event, entry);
		entry.applyDataFromMetaData(metaData);
		// The shop's own id doubles as its shopId, so shop-scoped queries such as the category
		// copies below can match on it.
		entry.setShopId(entry.getId());
		repository.save(entry);
		// Runs after the shop is saved and keys every category copy by the shop's id.
		initShopCategory(entry);
	}

	/**
	 * Channel categories are those with this channel's id and no shopId. Each is cloned with a
	 * fresh id and this shop's id, and remembers the source through supplierCategoryId.
	 */
	private void initShopCategory(ShopEntry entry) {
		// 获取渠道分类
        Iterable<CategoryEntry> categoryEntries = categoryEntryRepository.findAll(QCategoryEntry.categoryEntry.channelId.eq(entry.getChannelId()).and(QCategoryEntry.categoryEntry.shopId.isNull()));
        categoryEntries.forEach(categoryEntry -> {
            CategoryEntry new_categoryEntry = new CategoryEntry();
            // Leaving out id and version makes the save create a new document rather than
            // overwrite the channel's shared category.
            BeanUtils.copyProperties(categoryEntry, new_categoryEntry, new String[]{"version", "id"});
            // The copied supId still names the channel's parent, so it is remapped to this shop's
            // copy of that parent. Example: channel B has supId A, and this shop's copy of A has
            // id A2 and supplierCategoryId A, so B's copy gets supId A2. A parent's copy must
            // already be saved, so parents have to come before their children in the iteration.
            if(StringUtils.isNotBlank(new_categoryEntry.getSupId())){
                CategoryEntry supplierCategory = categoryEntryRepository.findOne(QCategoryEntry.categoryEntry.shopId.eq(entry.getId()).and(QCategoryEntry.categoryEntry.supplierCategoryId.eq(new_categoryEntry.getSupId())));
                new_categoryEntry.setSupId(supplierCategory.getId());
            }
            new_categoryEntry.setId(IdentifierFactory.getInstance().generateIdentifier());
            new_categoryEntry.setShopId(entry.getId());
            new_categoryEntry.setSupplierCategoryId(categoryEntry.getId());
            categoryEntryRepository.save(new_categoryEntry);
            // Runs after the category save, so the tree and the category collection receive the
            // same id and supId.
            syncTreeSave(new_categoryEntry);
        });
	}

	/**
	 * A top-level category is saved as its own tree document. A child is nested into its parent's
	 * subs, and the parent document is saved again; a child of a child stays out of the tree.
	 */
	private void syncTreeSave(CategoryEntry entry){
        CategoryTreeEntry supTreeEntry = new CategoryTreeEntry();

        if(StringUtils.isEmpty(entry.getSupId())) {
            BeanUtils.copyProperties(entry, supTreeEntry, new String[]{"version"});
        }else{
            CategoryTreeEntry treeEntry = new CategoryTreeEntry();
            String supId = entry.getSupId();
            // Tree documents share their ids with the categories, so the parent's tree document is
            // looked up by supId.
            supTreeEntry = categoryTreeEntryRepository.findOne(supId);
            // A third-level category's parent is nested in a root's subs and has no document of
            // its own, so the tree (two levels) leaves it out.
            if(supTreeEntry == null){
                return;
            }
            if(supTreeEntry.getSubs() == null){
                supTreeEntry.setSubs(new HashSet<>());
            }
            BeanUtils.copyProperties(entry, treeEntry, new String[]{"version"});
            supTreeEntry.getSubs().add(treeEntry);
        }
        // For a root this stores a new tree document. For a child it stores the parent again with
        // the child added to its subs.
        categoryTreeEntryRepository.save(supTreeEntry);
    }

	@EventHandler
	public void on(ShopUpdatedEvent event, MetaData metaData) {
		ShopEntry entry = repository.findOne(event.getId());
		// An empty or null account set is replaced by a fresh set, so the merge below can add to
		// it.
		if (CollectionUtils.isEmpty(entry.getPaymentAccounts())) {
			entry.setPaymentAccounts(new HashSet<>());
		}
		// Accounts equal to ones in the event are removed, then the event's versions are added.
		// Accounts the event does not carry stay. An event with no accounts leaves the stored set
		// untouched.
		if (!CollectionUtils.isEmpty(event.getPaymentAccounts())) {
			if (!CollectionUtils.isEmpty(entry.getPaymentAccounts())) {
				entry.getPaymentAccounts().removeAll(event.getPaymentAccounts());
			}
			entry.getPaymentAccounts().addAll(event.getPaymentAccounts());
		}

		// The other event fields are copied only after the account merge is done.
		BeanUtils.copyProperties(event, entry);
		repository.save(entry);
	}

	@EventHandler
	public void on(ShopRemovedEvent event, MetaData metaData) {
		repository.delete(event.getId());
	}

	@EventHandler
	public void on(ShopUpdateNameEvent event, MetaData metaData) {
		// Nothing is sent if the shop or its warehouse cannot be found.
		ShopEntry targetShop = repository.findOne(event.getId());
		if(targetShop != null){
			WarehouseEntry warehouse = warehouseEntryRepository.findOne(targetShop.getWarehouseId());
			if(warehouse != null){
				WarehouseUpdateCommand warehouseUpdateCommand = new WarehouseUpdateCommand();
				// The command starts from every current warehouse field, so only the name and
				// description change. Example: shop name "North" gives the description "North-主仓".
				BeanUtils.copyProperties(warehouse, warehouseUpdateCommand);
				warehouseUpdateCommand.setName(event.getShopName());
				warehouseUpdateCommand.setDescription(event.getShopName()+"-主仓");
				// The event's metadata is passed along with the command.
				commandGateway.send(warehouseUpdateCommand, metaData);
			}
		}
	}

}
