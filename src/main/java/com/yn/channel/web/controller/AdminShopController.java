/*
 * Serves the shop-side GET /channel/shop/admin/list endpoint, which returns the AdminEntry
 * documents linked to the caller's shop. The shop id comes from getShopId in the base controller.
 * Optional name and mobile parameters narrow the match to exact values, and the combined criteria
 * run through MongoTemplate.find.
 */
package com.yn.channel.web.controller;

import com.yn.channel.common.util.MongoUtils;
import com.yn.channel.query.entry.AdminEntry;
import com.yn.channel.query.repository.AdminEntryRepository;
import com.yn.channel.web.controller.base.BaseShopController;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Api(value = "ShopAdmin", tags = {"店铺端-Admin"})
@Validated
@RequestMapping("/channel/shop/admin")
@RestController
public class AdminShopController extends BaseShopController {

    @Autowired
    MongoTemplate mongoTemplate;

    @Autowired
    AdminEntryRepository repository;

    @Autowired
    AdminEntryRepository adminEntryRepository;

    @ApiOperation(value = "Shop-Admin-list", notes = "店铺员工查询")
    @RequestMapping(value = "/list", method = RequestMethod.GET)
    public List<AdminEntry> list(String name, String mobile) {
        String shopId = getShopId();
        // The criteria built below are added to the Query that MongoUtils.queryFieldsNotIn builds
        // for the account, roles and roleShops names, rather than replacing it.
        Query query = MongoUtils.queryFieldsNotIn(new String[]{"account", "roles", "roleShops"});
        // Dot notation into roleShops matches a document when any element of that array carries
        // this shop id.
        Criteria criteria = Criteria.where("roleShops.shopId").is(shopId);
        if (StringUtils.isNotBlank(name)) {
            // and() links the new condition into the same criteria chain, so its return value need
            // not be kept. A null, empty or all-space value adds no filter.
            criteria.and("name").is(name);
        }

        if (StringUtils.isNotBlank(mobile)) {
            criteria.and("mobile").is(mobile);
        }

        query.addCriteria(criteria);
        return mongoTemplate.find(
                query, AdminEntry.class);
    }
}
