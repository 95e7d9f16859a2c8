/*
 * Keeps the category read model and its two-level tree documents in step with category events.
 * Each handler updates the flat CategoryEntry store first and then the CategoryTreeEntry document.
 * That document is keyed by a root category's id, with direct children held in its subs. A
 * category created without a shop is copied into every shop of the channel named in the metadata.
 * Updates and removals of a category are carried to those copies, which are linked back through
 * supplierCategoryId. Every tree change locks on the interned string shopId plus the root id, so
 * changes to one tree document within this JVM run one at a time.
 */
package com.yn.channel.web.query.listener;

import com.yn.channel.category.api.event.CategoryCreatedEvent;
import com.yn.channel.category.api.event.CategoryRemovedEvent;
import com.yn.channel.category.api.event.CategoryUpdatedEvent;
import com.yn.channel.common.util.MetaDataUtils;
import com.yn.channel.infrastructure.util.BeanUtils;
import com.yn.channel.query.entry.CategoryEntry;
import com.yn.channel.query.entry.CategoryTreeEntry;
import com.yn.channel.query.entry.QCategoryEntry;
import com.yn.channel.query.entry.QShopEntry;
import com.yn.channel.query.entry.ShopEntry;
import com.yn.channel.query.repository.CategoryEntryRepository;
import com.yn.channel.query.repository.CategoryTreeEntryRepository;
import com.yn.channel.query.repository.ShopEntryRepository;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.axonframework.common.IdentifierFactory;
import org.axonframework.eventhandling.EventHandler;
import org.axonframework.messaging.MetaData;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * 展示数据 同步层 保存处管理
 */
@Component
public class CategoryListener {
    /**
     * Flat store holding both source categories and their per-shop copies; copies are found by
     * supplierCategoryId.
     */
    @Autowired
    CategoryEntryRepository repository;

    /**
     * Tree documents, one per root category, sharing the root's id; a child is looked up by its
     * supId.
     */
    @Autowired
    CategoryTreeEntryRepository treeRepository;

    /**
     * Read only by copyToShop, to list the shops of the event's channel.
     */
    @Autowired
    ShopEntryRepository shopEntryRepository;

    @EventHandler
    public void on(CategoryCreatedEvent event, MetaData metaData) {
        CategoryEntry entry = new CategoryEntry();
        BeanUtils.copyProperties(event, entry);
        // Metadata is applied after the property copy, so whatever it sets is not overwritten by
        // the event's values.
        entry.applyDataFromMetaData(metaData);
        repository.save(entry);

        syncTreeSave(entry);

        //////////////////////////供应商或渠道创建(无店铺)时,给平台下的多个店铺一份完全一样的数据//////////////////////////////
        if (StringUtils.isBlank(entry.getShopId())) {
            // For a child category, each shop must already hold a copy of the parent, made when
            // the parent's creation was handled, because copyToShop looks that copy up by
            // supplierCategoryId.
            copyToShop(entry, metaData);
        }
    }

    @EventHandler
    public void on(CategoryUpdatedEvent event, MetaData metaData) {
        CategoryEntry entry = repository.findOne(event.getId());
        // The excluded fields keep ownership, identity, parent link, children and version as
        // stored, so an update cannot move a category to another parent or shop.
        BeanUtils.copyProperties(event, entry, "channelId", "shopId", "tenantId", "id", "supId", "subs", "version");
        repository.save(entry);

        // The tree is refreshed from the merged entry, not from the event, so the excluded fields
        // stay as stored there too.
        syncTreeUpdate(entry);

        //////////////////////////供应商更新时,给平台下的多个店铺相应的数据也更新//////////////////////////////
        updateToShop(entry);
    }

    @EventHandler
    public void on(CategoryRemovedEvent event, MetaData metaData) {
        // The entry is loaded before deletion because its shopId and supId locate the tree
        // document and its id finds the shop copies.
        CategoryEntry category = repository.findOne(QCategoryEntry.categoryEntry.id.eq(event.getId()));
        // The tree is cleaned before the flat row is deleted, while the loaded entry still
        // describes where it sits.
        delToShop(category);
        repository.delete(event.getId());
        ////////////////////////////删除供应商或店铺品类时,关联该品类的所有店铺品类数据也删除//////////////

        Iterable<CategoryEntry> categoryEntries = repository.findAll(QCategoryEntry.categoryEntry.supplierCategoryId.eq(category.getId()));
        // Each direct shop copy is deleted from the flat store and from its own shop's tree; the
        // loop does not descend into copies of copies.
        categoryEntries.forEach(categoryEntry -> {
            repository.delete(categoryEntry.getId());
            delToShop(categoryEntry);
        });
    }

    /**
     * A root (blank supId) deletes its whole tree document. A child is dropped from its parent's
     * subs by id and the parent is saved again, even when subs was empty. It locks the tree
     * document's key (interned) as the tree save and update do.
     */
    private void delToShop(CategoryEntry entry) {
        // The key matches the one syncTreeSave and syncTreeUpdate build; for example, shopId "s1"
        // with supId "r9" locks "s1r9", and a root "r9" in that shop locks the same string.
        synchronized ((entry.getShopId() + (StringUtils.isEmpty(entry.getSupId()) ? entry.getId() : entry.getSupId())).intern()) {
            String supId = entry.getSupId();
            if (StringUtils.isBlank(supId)) {
                treeRepository.delete((entry.getId()));
                return;
            }
            CategoryTreeEntry categoryTreeEntry = treeRepository.findOne(supId);
            // A third-level category is not in the tree: its parent has no tree document.
            if (categoryTreeEntry == null) {
                return;
            }
            // Children are filtered by id, so the stored child matching the removed category is
            // dropped whatever its other fields hold.
            if (!CollectionUtils.isEmpty(categoryTreeEntry.getSubs())) {
                Set<CategoryTreeEntry> subs = new HashSet<>();
                for (CategoryTreeEntry treeEntry : categoryTreeEntry.getSubs()) {
                    if (!entry.getId().equals(treeEntry.getId())) {
                        subs.add(treeEntry);
                    }
                }
                categoryTreeEntry.setSubs(subs);
            }
            treeRepository.save(categoryTreeEntry);
        }
    }

    /**
     * Finds every copy whose supplierCategoryId is this category's id, overwrites its shared
     * fields from the source, saves it and refreshes its tree entry.
     */
    private void updateToShop(CategoryEntry entry) {
        String supplierCategoryId = entry.getId();
        Iterable<CategoryEntry> categoryEntries = repository.findAll(QCategoryEntry.categoryEntry.supplierCategoryId.eq(supplierCategoryId));
        categoryEntries.forEach(categoryEntry -> {
            // Each copy is reloaded by id before the merge, and the copy from findAll is not
            // written.
            CategoryEntry shopCategoryEntry = repository.findOne(categoryEntry.getId());
            // supplierCategoryId is excluded as well, so the source's own value cannot overwrite
            // the copy's link back to the source.
            BeanUtils.copyProperties(entry, shopCategoryEntry, "channelId", "shopId", "tenantId", "supplierCategoryId", "id", "supId", "subs", "version");
            repository.save(shopCategoryEntry);
            syncTreeUpdate(shopCategoryEntry);
        });
    }

    private void syncTreeUpdate(CategoryEntry entry) {
        // The lock key uses the root id, either the entry itself when it has no parent or its
        // parent.
        String id = StringUtils.isEmpty(entry.getSupId()) ? entry.getId() : entry.getSupId();
        synchronized ((entry.getShopId() + id).intern()) {
            if (StringUtils.isEmpty(entry.getSupId())) {
                CategoryTreeEntry supTreeEntry = treeRepository.findOne(entry.getId());
                // subs is excluded, so a root's children survive the refresh; id is copied, but it
                // equals the document's id.
                BeanUtils.copyProperties(entry, supTreeEntry, "channelId", "shopId", "tenantId", "supplierCategoryId", "supId", "subs", "version");
                treeRepository.save(supTreeEntry);
            } else {
                // The parent's subs are rebuilt into a new set. The child whose id matches is
                // replaced by a fresh copy of the entry and all other children are kept. If no id
                // matches, the set keeps the same members.
                CategoryTreeEntry treeEntry = new CategoryTreeEntry();
                Set<CategoryTreeEntry> subs = new HashSet<>();
                String supId = entry.getSupId();
                CategoryTreeEntry supTreeEntry = treeRepository.findOne(supId);
                // A parent with no subs is not saved, because there is no child entry to replace;
                // nor is a third level's parent, which has no tree document.
                if (supTreeEntry != null && !CollectionUtils.isEmpty(supTreeEntry.getSubs())) {
                    supTreeEntry.getSubs().forEach(storedSub -> {
                        if (storedSub.getId().equals(entry.getId())) {
                            BeanUtils.copyProperties(entry, treeEntry, "version");
                            subs.add(treeEntry);
                        } else {
                            subs.add(storedSub);
                        }
                    });
                    supTreeEntry.setSubs(subs);
                    treeRepository.save(supTreeEntry);
                }
            }
        }
    }

    /**
     * Each shop in the metadata's channel gets its own copy with a newly generated id, that shop's
     * id, and supplierCategoryId pointing at the source.
     */
    private void copyToShop(CategoryEntry entry, MetaData metaData) {
        Iterable<ShopEntry> all = shopEntryRepository.findAll(QShopEntry.shopEntry.channelId.eq(MetaDataUtils.getChannelId(metaData)));
        all.forEach(shopEntry -> {
            CategoryEntry categoryEntry = new CategoryEntry();
            BeanUtils.copyProperties(entry, categoryEntry, "version");
            if (StringUtils.isNotBlank(entry.getSupId())) {
                // Remaps the parent to this shop's copy. Say child c2 sits under r1 and shop s1
                // holds r1' with supplierCategoryId r1: then c2's copy gets supId r1'.
                CategoryEntry supplierCategory = repository.findOne(QCategoryEntry.categoryEntry.shopId.eq(shopEntry.getId()).and(QCategoryEntry.categoryEntry.supplierCategoryId.eq(entry.getSupId())));
                categoryEntry.setSupId(supplierCategory.getId());
            }
            categoryEntry.setSupplierCategoryId(entry.getId());
            categoryEntry.setId(IdentifierFactory.getInstance().generateIdentifier());
            categoryEntry.setShopId(shopEntry.getId());
            repository.save(categoryEntry);
            // Places the copy in its shop's tree, under the shop's copy of the parent when there
            // is one.
            syncTreeSave(categoryEntry);
        });
    }

    /**
     * A root writes a new tree document from the entry; a child is appended to the subs of its
     * parent's document.
     */
    private void syncTreeSave(CategoryEntry entry) {
        String id = StringUtils.isEmpty(entry.getSupId()) ? entry.getId() : entry.getSupId();
        synchronized ((entry.getShopId() + id).intern()) {
            CategoryTreeEntry supTreeEntry = new CategoryTreeEntry();
            if (StringUtils.isEmpty(entry.getSupId())) {
                // The new document takes the entry's id, so a later findOne(supId) from a child
                // lands on it.
                BeanUtils.copyProperties(entry, supTreeEntry, "version");
            } else {
                CategoryTreeEntry treeEntry = new CategoryTreeEntry();
                String supId = entry.getSupId();
                supTreeEntry = treeRepository.findOne(supId);
                // A third-level category's parent is nested in a root's subs and has no document
                // of its own, so the tree (two levels) leaves it out.
                if (supTreeEntry == null) {
                    return;
                }
                // A parent document saved without children may have null subs, so the set is
                // created before the first add.
                if (supTreeEntry.getSubs() == null) {
                    supTreeEntry.setSubs(new HashSet<>());
                }
                BeanUtils.copyProperties(entry, treeEntry, "version");
                supTreeEntry.getSubs().add(treeEntry);
            }
            treeRepository.save(supTreeEntry);
        }
    }

}
