/*
 * Builds an admin's role view from MongoDB and writes it back onto the admin document. Callers
 * load role documents either from an admin id or from explicit role ids, and rewrite each
 * permission whose target is the literal "channel_id" to a real channel id. They then hand the
 * roles to the set-based getAdminRoleItems, which groups each role's permissions by target id
 * through toShopsAndShopPermissionMap. It loads the matching shops plus at most one channel, then
 * splits each target's permissions into plain permissions and up to four data items.
 * updateAdminRoleItems recomputes this view per admin and stores it in the admin's roleItem field.
 */
package com.yn.channel.web.service.impl;

import com.yn.channel.query.entry.AdminEntry;
import com.yn.channel.query.entry.ChannelEntry;
import com.yn.channel.query.entry.RoleEntry;
import com.yn.channel.query.entry.ShopEntry;
import com.yn.channel.query.vo.AdminRoleVO;
import com.yn.channel.query.vo.DataAndPermission;
import com.yn.channel.query.vo.DataItem;
import com.yn.channel.query.vo.Role;
import com.yn.channel.query.vo.RoleShop;
import com.yn.channel.query.vo.Shop;
import com.yn.channel.query.vo.ShopPermission;
import com.yn.channel.role.api.value.Permission;
import com.yn.channel.web.service.AdminService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class AdminServiceImpl implements AdminService {

    @Autowired
    private MongoTemplate mongoTemplate;

    @Override
    public AdminRoleVO getAdminRoleItemsByRoleIds(Set<String> roles,String channelId) {
        // A null or empty role id set yields null, not an empty view object.
        if (CollectionUtils.isEmpty(roles)) {
            return null;
        }
        List<RoleEntry> roleEntryList = mongoTemplate.find(new Query(Criteria.where("id").in(roles)), RoleEntry.class);

        // The placeholder is rewritten in place on the loaded entries before grouping, so the
        // later placeholder check in toShopsAndShopPermissionMap finds nothing left to change for
        // these permissions.
        roleEntryList.stream().forEach(item -> {
            item.getPermissions().stream().forEach(permission -> {
                //替换所有角色中的channel_id
                if("channel_id".equals(permission.getShopOrChannelId())){
                    permission.setShopOrChannelId(channelId);
                }
            });
        });
        // The list is copied into a set only to match the set-based overload.
        return getAdminRoleItems(new HashSet<>(roleEntryList));
    }

    @Override
    public void updateAdminRoleItems(String adminId) {
        updateAdminRoleItems(Arrays.asList(adminId));
    }

    @Override
    public void updateAdminRoleItems(List<String> adminIds) {
        adminIds.forEach(item -> {
            // Each id gets its own findAndModify that replaces roleItem with a freshly built view.
            // An admin without role ids therefore gets roleItem set to null, while an unknown id
            // matches no document and nothing is written.
            mongoTemplate.findAndModify(new Query(
                    Criteria.where("id").in(item)), Update.update("roleItem", getAdminRoleItems(item)), AdminEntry.class);
        });
    }

    @Override
    public AdminRoleVO getAdminRoleItems(String adminId) {
        AdminEntry admin =mongoTemplate.findById(adminId,AdminEntry.class);
        if(admin==null){
            return null;
        }
        // An admin with no role ids yields null, the same result as an unknown admin.
        if (CollectionUtils.isEmpty(admin.getRoles())) {
            return null;
        }
        List<RoleEntry> roleEntryList = mongoTemplate.find(new Query(Criteria.where("id").in(admin.getRoles())), RoleEntry.class);
        // Here the placeholder takes the admin's own channel id, which wins over the per-role
        // channel id applied later in toShopsAndShopPermissionMap.
        roleEntryList.stream().forEach(item -> {
            item.getPermissions().stream().forEach(permission -> {
                //替换所有角色中的channel_id
                if("channel_id".equals(permission.getShopOrChannelId())){
                    permission.setShopOrChannelId(admin.getChannelId());
                }
            });
        });
        return getAdminRoleItems(new HashSet<>(roleEntryList));
    }

    @Override
    public AdminRoleVO getAdminRoleItems(Set<RoleEntry> roles) {

        // roleVoRoles collects an id and name summary per role; roleVoRoleShops maps each role id
        // to that role's shops and per-shop permissions.
        AdminRoleVO roleVO = new AdminRoleVO();
        final Set<Role> roleVoRoles = new HashSet<>();
        final Map<String,RoleShop> roleVoRoleShops = new HashMap<>();

        roles.forEach(item -> {
            Role role = new Role();
            role.setRoleId(item.getId());
            role.setRoleName(item.getName());
            roleVoRoles.add(role);
            // toShopsAndShopPermissionMap replaces leftover "channel_id" placeholders with this
            // role's channel id.
            Object[] shopIdsAndPermissions =toShopsAndShopPermissionMap(item.getPermissions(), item.getChannelId());
            Map<String,Set<ShopPermission>> roleShopPermissionMap = (Map) shopIdsAndPermissions[1];
            Set<String> shopIds = (Set)shopIdsAndPermissions[0];

            // Ids that match no shop document are simply absent from this list.
            List<ShopEntry> shopEntryList = mongoTemplate.find(new Query(Criteria.where("id").in(shopIds)), ShopEntry.class);

            //找出是channel_id那条
            ChannelEntry channelEntry =mongoTemplate.findOne(new Query(Criteria.where("id").in(shopIds)), ChannelEntry.class);
            //有channel_id
            if(channelEntry!=null){
                // The channel is wrapped as a synthetic ShopEntry that uses its company name as
                // the display name, so it flows through the same per-target loop as real shops.
                ShopEntry channel = new ShopEntry();
                channel.setId(channelEntry.getId());
                channel.setShopName(channelEntry.getCompanyName());
                shopEntryList.add(channel);
            }

            final Map<String,DataAndPermission> shopPermissionMap = new HashMap<>();
            Set<Shop> shops  = new HashSet<>();
            shopEntryList.forEach(shopEntry -> {
                if(shopEntry==null){
                    return;
                }
                Shop shop = new Shop();
                shop.setShopId(shopEntry.getId());
                shop.setShopName(shopEntry.getShopName());
                // Every entry starts as type "shop"; only the one whose id equals the found
                // channel's id is retyped below.
                shop.setType("shop");
                //判断是否是channel_id的数据
                if(channelEntry!=null && StringUtils.isNotBlank(shop.getShopId()) && shop.getShopId().equals(channelEntry.getId())){
                    shop.setType("channel");
                }

                shops.add(shop);
                // shopPermissionMap is new for each role, so a DataAndPermission is only reused
                // when the same id appears twice in shopEntryList.
                DataAndPermission dap =shopPermissionMap.get(shop.getShopId());
                if (dap==null){
                    dap = new DataAndPermission();
                }

                Set<ShopPermission> permissionsSet =dap.getPermissions();

                if(permissionsSet==null){
                    permissionsSet=new HashSet<>();
                }
                // Each id in shopEntryList came from shopIds, and every id added there was also
                // put into the map, so this lookup finds the target's grouped permissions.
                permissionsSet.addAll(roleShopPermissionMap.get(shop.getShopId()));

                //过滤掉以data/开头的数据权限
                Set<ShopPermission> notViewPn=  permissionsSet.stream().filter(permission ->
                        StringUtils.isBlank(permission.getUri())||!permission.getUri().startsWith("data/"))
                        .collect(Collectors.toSet());
                // The stored permissions exclude data/ URIs; a permission with a blank URI counts
                // as an ordinary permission.
                dap.setPermissions(notViewPn);
                permissionsSet.forEach(item3 -> {

                });

                // This is the complementary filter: only non-blank URIs that start with data/
                // become data items.
                List<ShopPermission>  viewShopPermissions= permissionsSet.stream().filter(permission->
                        StringUtils.isNotBlank(permission.getUri())&&permission.getUri().startsWith("data/")).collect(Collectors.toList());
                //只取4个，超过四个舍去多余的
                if(viewShopPermissions.size()>4){
                    // permissionsSet is a HashSet, so the four kept are whichever the stream
                    // yields first, not the first ones added.
                    viewShopPermissions = viewShopPermissions.subList(0,4);
                }
                List<DataItem> dataItems = new ArrayList<>();
                for (ShopPermission viewShopPermission :viewShopPermissions){
                    DataItem dt =new DataItem();
                    dt.setTitle(viewShopPermission.getMenu());
                    dt.setUrl(viewShopPermission.getUri());
                    // Each data item gets a value from randomInt, so two builds of the same view
                    // differ here.
                    dt.setValue(randomInt());
                    dataItems.add(dt);
                }
                dap.setDataItems(dataItems);
                shopPermissionMap.put(shop.getShopId(), dap);

            });
            // Each role gets its own RoleShop, so a shop shared by two roles appears under both,
            // each time with only that role's permissions.
            RoleShop roleShop =new RoleShop();
            roleShop.setShops(shops);
            roleShop.setDataAndPermission(shopPermissionMap);
            roleVoRoleShops.put(item.getId(),roleShop);
        });

        roleVO.setRoles(roleVoRoles);
        roleVO.setRoleShops(roleVoRoleShops);

        return roleVO;
    }

    /**
     * 返回所有店铺和店铺的所有权限map
     * @param permissions
     * @param channel_Id 当前角色的渠道id
     * @return
     */
    private Object[]  toShopsAndShopPermissionMap(Set<Permission> permissions, String channel_Id){
        Map<String,Set<ShopPermission>> roleShopPermissionMap =new HashMap<>();
        Set<String> shopIds = new HashSet<>();
        // For example, a role with channel c9 and permissions A on "channel_id", plus B and C on
        // s1, gives ids {c9, s1} and the map {c9: [A], s1: [B, C]}.
        permissions.forEach(permission->{

            //如果存在，将channel_id替换成当前角色的渠道id
            permission.setShopOrChannelId(
                "channel_id".equals(permission.getShopOrChannelId())? channel_Id :permission.getShopOrChannelId()
            );

            // setShopOrChannelId rewrote the permission in place, so the id collected here and the
            // map key below are the resolved ones, and the caller's RoleEntry keeps the rewritten
            // id too.
            shopIds.add(permission.getShopOrChannelId());
            Set<ShopPermission> permissionsSet =roleShopPermissionMap.get(permission.getShopOrChannelId());
            if(permissionsSet==null){
                permissionsSet = new HashSet<>();
            }
            ShopPermission shopPermission =new ShopPermission();
            // copyProperties copies same-named properties into a new ShopPermission, so the map
            // holds these new objects rather than the Permission instances.
            BeanUtils.copyProperties(permission,shopPermission);

            permissionsSet.add(shopPermission);
            // The put is needed because a newly created set is not yet in the map.
            roleShopPermissionMap.put(permission.getShopOrChannelId(),permissionsSet);

        });

        // Order matters: the caller casts index 0 to the id set and index 1 to the
        // id-to-permissions map.
        return new Object[]{shopIds,roleShopPermissionMap};
    }


    public  int  randomInt(){
        // 获取随机数
        int max = 2500;
        int min = 1;

        Random random = new Random();

        // nextInt(2500) gives 0 to 2499, the modulo by 2500 leaves that unchanged, and adding 1
        // gives a value from 1 to 2500.
        return random.nextInt(max) % (max - min + 1) + min;
    }
}
