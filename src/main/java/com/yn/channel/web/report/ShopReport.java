/*
 * Serves three tenant-wide shop rankings from MongoDB: item quantity sold and item amount sold per
 * shop from paid orders, and stock per shop from warehouses. tenantId comes from the
 * BaseSupplierController superclass and scopes every query. The two sales reports run an
 * aggregation that unwinds order items, groups by shopId, sorts descending and keeps the first top
 * groups. They then read the raw result list and look up each shop's name by id. The inventory
 * report uses a server-side group with a JavaScript reduce, and sorts and trims in Java.
 */
package com.yn.channel.web.report;

import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.yn.channel.query.entry.OrderEntry;
import com.yn.channel.query.entry.ShopEntry;
import com.yn.channel.query.entry.WarehouseEntry;
import com.yn.channel.web.controller.base.BaseSupplierController;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.time.DateUtils;
import org.hibernate.validator.constraints.NotBlank;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.aggregation.Aggregation;
import org.springframework.data.mongodb.core.mapreduce.GroupBy;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

import static org.springframework.data.mongodb.core.aggregation.Aggregation.group;
import static org.springframework.data.mongodb.core.aggregation.Aggregation.limit;
import static org.springframework.data.mongodb.core.aggregation.Aggregation.match;
import static org.springframework.data.mongodb.core.aggregation.Aggregation.newAggregation;
import static org.springframework.data.mongodb.core.aggregation.Aggregation.skip;
import static org.springframework.data.mongodb.core.aggregation.Aggregation.sort;
import static org.springframework.data.mongodb.core.aggregation.Aggregation.unwind;
import static org.springframework.data.mongodb.core.query.Criteria.where;

@Api(value = "ChannelReport", tags = "后台报表-shop")
@Validated
@RequestMapping("/channel/report/shop")
@RestController
public class ShopReport extends BaseSupplierController {

    @Autowired
    MongoTemplate mongoTemplate;

    @ApiOperation(value = "店铺销量排行", notes = "店铺销量排行")
    @ApiImplicitParams({@ApiImplicitParam(paramType = "query", name = "top", value = "top", dataType = "String")})
    @RequestMapping(value = "/sale/count", method = RequestMethod.GET)
    public Map saleCount(String top, Date begin, Date end) {

        // top stays a string and is parsed by Integer.valueOf in the limit stage, so a non-numeric
        // value throws NumberFormatException; 5 is the default.
        top = top == null ? "5" : top;
        Criteria criteria = where("tenantId").is(tenantId).and("payStatus").is("PAID");
        // Both bounds are optional. begin is inclusive and end is widened by one day, so end = the
        // 10th at 00:00 admits orders up to and including the 11th at 00:00.
        if (begin != null && end == null) {
            criteria = criteria.and("created").gte(begin);
        } else if (begin == null && end != null) {
            criteria = criteria.and("created").lte(DateUtils.addDays(end, 1));
        } else if (begin != null && end != null) {
            // With both bounds, andOperator is used because chaining two and("created") calls on
            // one Criteria would define the same key twice, which Spring Data rejects.
            criteria = criteria.andOperator(where("created").lte(DateUtils.addDays(end, 1)), where("created").gte(begin));
        }
        // Each order item becomes its own document after unwind, so saleCount sums item quantities
        // across all matching orders of a shop; skip(0) leaves the sorted groups unchanged.
        Aggregation aggregation = newAggregation(
                match(criteria),
                unwind("orderItems"),
                group("shopId").sum("orderItems.quantity").as("saleCount"),
                sort(new Sort(Sort.Direction.DESC, "saleCount")),
                skip(0L),
                limit(Integer.valueOf(top))
        );
        // The raw reply is read instead of mapped OrderEntry objects, because each grouped
        // document only has _id and saleCount.
        BasicDBList list = (BasicDBList) mongoTemplate.aggregate(aggregation, "orderEntry", OrderEntry.class).getRawResults().get("result");

        Map map = new HashMap();
        for (int i = 0; i < list.size(); i++) {
            BasicDBObject object = (BasicDBObject) list.get(i);
            // Each group's _id holds the shopId value, which is matched against the shop's id
            // field to fetch its name.
            String id = object.get("_id").toString();
            ShopEntry shopEntry = mongoTemplate.findOne(new Query(where("id").is(id)), ShopEntry.class);
            if (shopEntry != null) {
                // Names are keyed by shop id at the top level of the map, beside the "report" key;
                // a shop that is not found gets no name entry.
                map.put(id, shopEntry.getShopName());
            }
        }

        map.put("report", list);

        return map;
    }

    @ApiOperation(value = "店铺库存排行", notes = "店铺库存排行")
    @ApiImplicitParams({@ApiImplicitParam(paramType = "query", name = "top", value = "top", dataType = "String")})
    @RequestMapping(value = "/inventory", method = RequestMethod.GET)
    public List<Map<String, Object>> inventory(String top) {
        top = top == null ? "5" : top;
        // Only warehouses whose description ends with "-主仓" are counted.
        Criteria criteria = where("tenantId").is(tenantId).and("description").regex("-主仓$");
        // In a group reduce the first argument is the current warehouse document and the second is
        // the running per-shop result, despite their names. Each warehouse's inventories
        // quantities are added to inventory, and shopName is overwritten with that warehouse's
        // name.
        GroupBy groupBy = GroupBy.key("shopId")
                .initialDocument("{inventory:0,shopName:0}")
                .reduceFunction("function(key, values){" +
                        "for(var i in key.inventories) {" +
                        "values.inventory+=key.inventories[i].quantity;" +
                        "}" +
                        "values.shopName=key.name;" +
                        "}");
        // The group command's reply holds the grouped documents under "retval".
        BasicDBList list = (BasicDBList) mongoTemplate.group(criteria, "warehouseEntry", groupBy, WarehouseEntry.class).getRawResults().get("retval");
        List<Map<String, Object>> shopInventories = new ArrayList<>();
        list.forEach(o -> shopInventories.add((Map) o));
        // Sorts by inventory, largest first. The Double cast matches numbers coming back from the
        // JavaScript reduce. The returned subList is a view of this list, and min keeps a top
        // larger than the shop count in range.
        shopInventories.sort((o1, o2) -> Double.compare((Double) o2.get("inventory"), (Double) o1.get("inventory")));
        // At most top entries are returned.
        return shopInventories.subList(0, Math.min(Integer.valueOf(top), shopInventories.size()));
    }

    @ApiOperation(value = "店铺销售额排行", notes = "店铺销售额排行")
    @ApiImplicitParams({@ApiImplicitParam(paramType = "query", name = "top", value = "top", dataType = "String")})
    @RequestMapping(value = "/sale/amount", method = RequestMethod.GET)
    public Map saleAmount(@NotBlank String top) {
        // Sums orderItems.amount across all of the tenant's paid orders, with no date filter. top
        // is required and must parse as an integer.
        Aggregation aggregation = newAggregation(
                match(where("tenantId").is(tenantId).and("payStatus").is("PAID")),
                unwind("orderItems"),
                group("shopId").sum("orderItems.amount").as("saleAmount"),
                sort(new Sort(Sort.Direction.DESC, "saleAmount")),
                skip(0L),
                limit(Integer.valueOf(top))
        );
        // The same raw "result" array is read as in saleCount, with saleAmount in place of
        // saleCount.
        BasicDBList list = (BasicDBList) mongoTemplate.aggregate(aggregation, "orderEntry", OrderEntry.class).getRawResults().get("result");

        Map map = new HashMap();
        for (int i = 0; i < list.size(); i++) {
            BasicDBObject object = (BasicDBObject) list.get(i);
            String id = object.get("_id").toString();
            ShopEntry shopEntry = mongoTemplate.findOne(new Query(where("id").is(id)), ShopEntry.class);
            if (shopEntry != null) {
                map.put(id, shopEntry.getShopName());
            }
        }

        // The response layout matches saleCount: name entries keyed by shop id, plus the ranked
        // groups under "report".
        map.put("report", list);
        return map;
    }
}
