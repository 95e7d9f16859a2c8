/*
 * A single report endpoint that loads every ChannelInventoryEntry document whose tenantId equals
 * the inherited getTenantId(). It returns them wrapped in a map under one key.
 */
package com.yn.channel.web.controller;

import com.yn.channel.query.entry.ChannelInventoryEntry;
import com.yn.channel.web.controller.base.BaseSupplierController;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Api(value = "ChannelInventory", tags = "后台报表-Channel")
@Validated
@RequestMapping("/channel/supplier/channelInventory")
@RestController
public class ChannelInventoryController extends BaseSupplierController {

    /**
     * Queried directly with a Criteria rather than through a repository.
     */
    @Autowired
    MongoTemplate mongoTemplate;

    @ApiOperation(value = "Channel-page", notes = "Shop-条件过滤+分页<br>属性过滤: 例: http://...?name=tony&age=10<br>page: 页,从0开始, 默认0<br>size: 每页数量, 默认20<br>sort: 排序,默认正序.例: http://...?sort=name&sort=age,asc<br>完整示例: http://...?name=tony&age=10&page=0&size=10&sort=name&sort=age,asc")
    @RequestMapping(value = "/page", method = RequestMethod.GET)
    public Map page() {

        // No paging or sorting is applied despite the /page path. All matching documents come back
        // in one list, and that list is empty when none match.
        List<ChannelInventoryEntry> channelInventoryEntryList = mongoTemplate.find(new Query(Criteria.where("tenantId").is(getTenantId())), ChannelInventoryEntry.class);
        Map map = new HashMap();
        // The response is a JSON object with a single key, channelInventoryEntryList, holding that
        // list.
        map.put("channelInventoryEntryList", channelInventoryEntryList);
        return map;
    }
}
