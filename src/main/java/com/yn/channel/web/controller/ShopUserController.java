/*
 * Serves shop data for the current caller under /channel/user/shop, using the shop id from
 * getShopId in the base class. The info endpoint returns that shop document by id. The list
 * endpoint loads the same shop to read its channelId, then returns the tenant-filtered shops in
 * that channel with photos removed.
 */
package com.yn.channel.web.controller;

import com.querydsl.core.types.Predicate;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.yn.channel.query.entry.QShopEntry;
import com.yn.channel.query.entry.ShopEntry;
import com.yn.channel.query.repository.ShopEntryRepository;
import com.yn.channel.web.controller.base.BaseUserController;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.querydsl.binding.QuerydslPredicate;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Api(value = "UserShop", tags = "用户端-Shop")
@Validated
@RequestMapping("/channel/user/shop")
@RestController
public class ShopUserController extends BaseUserController {

    @Autowired
    ShopEntryRepository repository;

    @Autowired
    MongoTemplate mongoTemplate;

    @ApiOperation(value = "店铺资料", notes = "店铺资料")
    @RequestMapping(value = "/info", method = RequestMethod.GET)
    public ShopEntry info() {
        // MongoTemplate.findById returns null when no document has that id, so the response body
        // is then empty rather than an error.
        return mongoTemplate.findById(getShopId(), ShopEntry.class);
    }

    @ApiOperation(value = "Shop-list", notes = "Shop-条件过滤<br>属性过滤: 例: http://...?name=tony&age=10")
    @RequestMapping(value = "/list", method = RequestMethod.GET)
    public Iterable<ShopEntry> page(@QuerydslPredicate(root = ShopEntry.class) Predicate predicate) {
        // The caller's shop is loaded only for its channelId; if it is missing, the request
        // returns an empty list instead of querying with a null channel.
        ShopEntry shop = mongoTemplate.findOne(new Query(Criteria.where("id").is(getShopId())), ShopEntry.class);
        if (shop == null) {
            return new ArrayList<>();
        }
        // The query-string predicate goes through withTenantId and is then narrowed to shops
        // sharing the caller's channelId; e.g. a caller whose shop is in channel C gets every shop
        // in C that also passes the other filters.
        BooleanExpression expression = this.withTenantId(predicate, ShopEntry.class)
                .and(QShopEntry.shopEntry.channelId.eq(shop.getChannelId()));
        Iterable<ShopEntry> shopList = repository.findAll(expression);
        List<ShopEntry> list = new ArrayList<>();
        shopList.forEach(item -> {
            // Each returned object has its photo nulled before it is added to the list; nothing
            // here saves the entity back, so only the response loses the field.
            item.setPhoto(null);
            list.add(item);
        });
        return list;
    }
}
