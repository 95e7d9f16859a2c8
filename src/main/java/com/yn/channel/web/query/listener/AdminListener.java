/*
 * Axon event handlers keep the AdminEntry read model in MongoDB in step with admin and role
 * events. Admin create and update events copy the event fields and turn role ids into id-only
 * RoleEntry references. They then derive the admin's shops (getRoleShops) and role items
 * (AdminService) from those ids and the "channelId" metadata. A role update recomputes the derived
 * fields for every admin holding that role, and an admin removal deletes the entry by id.
 */
package com.yn.channel.web.query.listener;

import com.yn.channel.admin.api.event.AdminCreatedEvent;
import com.yn.channel.admin.api.event.AdminRemovedEvent;
import com.yn.channel.admin.api.event.AdminUpdatedEvent;
import com.yn.channel.infrastructure.util.BeanUtils;
import com.yn.channel.query.entry.AdminEntry;
import com.yn.channel.query.entry.ChannelEntry;
import com.yn.channel.query.entry.QAdminEntry;
import com.yn.channel.query.entry.RoleEntry;
import com.yn.channel.query.entry.ShopEntry;
import com.yn.channel.query.repository.AdminEntryRepository;
import com.yn.channel.query.value.AdminShop;
import com.yn.channel.role.api.event.RoleUpdatedEvent;
import com.yn.channel.web.service.AdminService;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.axonframework.eventhandling.EventHandler;
import org.axonframework.messaging.MetaData;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class AdminListener {

    @Autowired
    AdminEntryRepository repository;
    @Autowired
    MongoTemplate mongoTemplate;
    @Autowired
    AdminService adminService;

    @EventHandler
    public void on(AdminCreatedEvent event, MetaData metaData) {
        AdminEntry entry = new AdminEntry();
        BeanUtils.copyProperties(event, entry);
        entry.setRoles(getRoleEntrySet(event.getRoles()));
        // Every handler that reads channelId requires it in the event metadata; a missing key
        // makes toString throw a NullPointerException.
        String channel_id = metaData.get("channelId").toString();
        entry.setRoleShops(getRoleShops(event.getRoles(),channel_id));

        entry.applyDataFromMetaData(metaData);
        entry.setRoleItem(adminService.getAdminRoleItemsByRoleIds(event.getRoles(),channel_id));
        repository.save(entry);
    }

    @EventHandler
    public void on(AdminUpdatedEvent event, MetaData metaData) {
        // The admin must already be stored, so its created event has to be handled first;
        // otherwise entry is null here.
        AdminEntry entry = repository.findOne(event.getId());
        // Normalises a null role set to an empty one so the clear and addAll below always have a
        // set to work on.
        if(CollectionUtils.isEmpty(entry.getRoles())){
            entry.setRoles(new HashSet<>());
        }
        // A null or empty role set in the event leaves the stored roles as they are; otherwise the
        // event carries all of the admin's roles and they replace the stored ones.
        if (!CollectionUtils.isEmpty(event.getRoles())) {
            Set<RoleEntry> roleEntrySet = new HashSet<>();
            event.getRoles().forEach(roleId -> {
                RoleEntry roleEntry = new RoleEntry();
                roleEntry.setId(roleId);
                roleEntrySet.add(roleEntry);
            });
            if(!CollectionUtils.isEmpty( entry.getRoles())){
                entry.getRoles().clear();
            }
            entry.getRoles().addAll(roleEntrySet);
        }

        BeanUtils.copyProperties(event, entry);
        String channel_id = metaData.get("channelId").toString();
        // Shops and role items are derived from the event's role ids, not the stored ones; a null
        // or empty event role set yields an empty shop set here.
        entry.setRoleShops(getRoleShops(event.getRoles(),channel_id));
        entry.setRoleItem(adminService.getAdminRoleItemsByRoleIds(event.getRoles(),channel_id));

        repository.save(entry);
    }

    /**
     * A role's permissions may have changed, so each admin holding this role gets shops and role
     * items rebuilt from all of its role ids. The QueryDSL contains predicate matches admins whose
     * role set includes an id-only RoleEntry equal to this one.
     */
    @EventHandler
    public void on(RoleUpdatedEvent event, MetaData metaData) {
        RoleEntry roleEntry = new RoleEntry();
        roleEntry.setId(event.getId());
        Iterable<AdminEntry> admins = repository.findAll(QAdminEntry.adminEntry.roles.contains(roleEntry));
        admins.forEach(entry -> {
            if (CollectionUtils.isEmpty(entry.getRoles())) {
                entry.setRoles(new HashSet<>());
            }
            String channel_id = metaData.get("channelId").toString();
            // Collects the ids of the admin's non-null roles as input for getRoleShops and the
            // role-item lookup.
            Set<String> roles = new HashSet<>();
            entry.getRoles().forEach(role ->{
                if(role != null){
                    roles.add(role.getId());
                }
            });
            // drop null roles after iterating, not while iterating
            entry.getRoles().remove(null);
            entry.setRoleShops(getRoleShops(roles,channel_id));
            entry.setRoleItem(adminService.getAdminRoleItemsByRoleIds(roles,channel_id));
            repository.save(entry);
        });
    }

    @EventHandler
    public void on(AdminRemovedEvent event, MetaData metaData) {
        repository.delete(event.getId());
    }

    /**
     * Loads the given roles, gathers the shop-or-channel id of every permission, loads the
     * matching ShopEntry documents and returns one AdminShop per shop. Null or empty roles give an
     * empty set, never null. Example: permissions on s1, s2 and s1 again give shopIds {s1, s2}, so
     * both shops are queried.
     */
    private Set<AdminShop> getRoleShops(Set<String> roles,String channelId){
        Set<AdminShop> roleShopSet = new HashSet<>();
        if( !CollectionUtils.isEmpty(roles)){
            List<RoleEntry> roleEntryList = mongoTemplate.find(new Query(Criteria.where("id").in(roles)), RoleEntry.class);
            Set<String> shopIds = new HashSet<>();
            roleEntryList.forEach(item->{
                item.getPermissions().forEach(permission -> {
                    shopIds.add(permission.getShopOrChannelId());
                });
            });
            List<ShopEntry> shopList = mongoTemplate.find(new Query(Criteria.where("id").in(shopIds)), ShopEntry.class);
            // Stays null unless the channel-level branch below runs, so the final block runs only
            // in that case.
            String channel_id = null;
            // a channel-level permission adds the channel itself as an admin shop
            if(shopIds != null && shopIds.size() > 0 && shopIds.contains("channel_id") ){
                ChannelEntry channelEntry = mongoTemplate.findOne(new Query(Criteria.where("id").is(channelId)), ChannelEntry.class);
                AdminShop adminShop = new AdminShop();
                adminShop.setShopName("管理角色");
                adminShop.setShopId(channelEntry.getId());
                channel_id = channelEntry.getId();
                roleShopSet.add(adminShop);
            }
            if (!CollectionUtils.isEmpty(shopList)) {
                shopList.forEach(item -> {
                    AdminShop adminShop = new AdminShop();
                    adminShop.setShopName(item.getShopName());
                    adminShop.setShopId(item.getId());
                    roleShopSet.add(adminShop);
                });
            }
            if(channel_id != null){
                AdminShop adminShop = new AdminShop();
                adminShop.setShopName("管理角色");
                adminShop.setShopId(channel_id);
                roleShopSet.add(adminShop);
            }

        }
        return roleShopSet;
    }

    /**
     * Turns each role id into a RoleEntry holding only its id; null or empty input gives an empty
     * set, never null.
     */
    private Set<RoleEntry> getRoleEntrySet(Set<String> roles){
        Set<RoleEntry> roleEntrySet = new HashSet<>();
        if( !CollectionUtils.isEmpty(roles)){
            roles.forEach(item -> {
                RoleEntry roleEntry = new RoleEntry();
                roleEntry.setId(item);
                roleEntrySet.add(roleEntry);
            });
        }
        return roleEntrySet;
    }


}
