/*
 * Ranks the shops of the logged-in admin's channel by the total item amount of their paid orders
 * within a rolling window of days; by default it covers the last 30 days and returns the top 5.
 * Shops are loaded by channel, and each shop's orders are fetched and then filtered by creation
 * time in Java. Each shop's total goes into a ShopTopReportEntry, and the list is sorted
 * descending, given 1-based levels and cut to top. Shops without a mall record are left out of the
 * ranking.
 */
package com.yn.channel.web.report;

import com.yn.channel.order.api.value.OrderItem;
import com.yn.channel.query.entry.AdminEntry;
import com.yn.channel.query.entry.OrderEntry;
import com.yn.channel.query.entry.ShopEntry;
import com.yn.channel.query.entry.ShopTopReportEntry;
import com.yn.channel.web.controller.base.BaseChannelController;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.util.CollectionUtils;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Api(value = "ShopTopReport", tags = "后台报表-shop")
@Validated
@RequestMapping("/channel/report/shopTop")
@RestController
public class ShopTopReport extends BaseChannelController {

    @Autowired
    MongoTemplate mongoTemplate;

    @ApiOperation(value = "店铺排行", notes = "店铺排行")
    @ApiImplicitParams({@ApiImplicitParam(paramType = "query", name = "top", value = "top", dataType = "Integer"),
            @ApiImplicitParam(paramType = "query", name = "days", value = "days", dataType = "Integer")})
    @RequestMapping(value = "/shopTopReport", method = RequestMethod.GET)
    public Map shopTopReport(Integer top, Integer days) throws ParseException {
        top = top == null ? 5 : top;
        days = days == null ? 30 : days;
        // The times in both patterns are literal text. "now" is parsed back with real time fields,
        // giving the last second of today; the start day parses back as local midnight.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd 23:59:59");
        SimpleDateFormat startOfDayFormat = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
        String nowTime = simpleDateFormat.format(new Date());
        Date now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(nowTime, new ParsePosition(0));
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);
        // For example, days=30 on the 31st gives the 1st, and the next two steps truncate it to
        // 00:00.
        calendar.add(Calendar.DATE, -days);
        //经过运算后的时间
        String nowTempTime = startOfDayFormat.format(calendar.getTime());
        Date beforeDay = startOfDayFormat.parse(nowTempTime, new ParsePosition(0));
        // The admin from the base controller supplies the channelId that selects which shops are
        // ranked.
        AdminEntry adminEntry = getAdmin();
        Query query = new Query(Criteria.where("channelId").is(adminEntry.getChannelId()));
        List<ShopEntry> shopEntryList = mongoTemplate.find(query, ShopEntry.class);
        List<ShopTopReportEntry> shopTopReportEntryList = new ArrayList<>();
        for (ShopEntry shopEntry : shopEntryList) {
            if (shopEntry != null) {
                ShopTopReportEntry shopTopReportEntry = new ShopTopReportEntry();
                shopTopReportEntry.setShopId(shopEntry.getShopId());
                shopTopReportEntry.setPhoto(shopEntry.getPhoto());
                // The entry is discarded here, before it is added to the list, because the address
                // is built from the mall's area and address.
                if(shopEntry.getShopMall() == null){
                    continue;
                }
                shopTopReportEntry.setAddress(shopEntry.getShopMall().getArea() + shopEntry.getShopMall().getAddress());
                shopTopReportEntry.setShopName(shopEntry.getShopName());
                // All paid orders of the shop are loaded; the time window is applied in Java
                // below.
                Query orderQuery = new Query(Criteria.where("shopId").is(shopEntry.getShopId()).and("payStatus").is("PAID"));
                List<OrderEntry> orderEntryList = mongoTemplate.find(orderQuery, OrderEntry.class);
                List<BigDecimal> bigDecimalList = new ArrayList<>();
                BigDecimal sum = BigDecimal.ZERO;
                for (OrderEntry orderEntry : orderEntryList) {
                    // Both window ends are inclusive, from 00:00 on the start day to 23:59:59
                    // today.
                    if (orderEntry.getCreated().getTime() >= beforeDay.getTime() && orderEntry.getCreated().getTime() <= now.getTime()) {
                        if (!CollectionUtils.isEmpty(orderEntry.getOrderItems())) {
                            List<OrderItem> orderItemList = orderEntry.getOrderItems();
                            // An order's amount is the sum of its items' amounts, not an
                            // order-level field; for example, items of 2.50 and 3.00 give 5.50.
                            BigDecimal orderAmount = orderItemList.stream().map(OrderItem::getAmount).reduce(BigDecimal.ZERO, BigDecimal::add);
                            if (orderAmount != null) {
                                bigDecimalList.add(orderAmount);
                                sum = sum.add(orderAmount);
                            }
                        }
                    }
                }
                // A shop with no orders in the window gets 0 and still takes part in the ranking.
                shopTopReportEntry.setAmount(sum);
                shopTopReportEntryList.add(shopTopReportEntry);
            }
        }
        //按照金额从大到小排序
        Collections.sort(shopTopReportEntryList, new Comparator<ShopTopReportEntry>() {
            @Override
            public int compare(ShopTopReportEntry o1, ShopTopReportEntry o2) {
                // Sorts by amount, largest first; Collections.sort is stable, so shops with equal
                // amounts keep their load order.
                return o2.getAmount().compareTo(o1.getAmount());
            }
        });
        //设置排名
        Integer i = 0;
        while (i < shopTopReportEntryList.size()) {
            // Levels are assigned over the whole list before trimming, so tied shops still get
            // distinct consecutive levels.
            shopTopReportEntryList.get(i).setLevel(i + 1);
            i++;
        }
        //获取前top名的店铺
        if (shopTopReportEntryList.size() > top) {
            // The result is a view of the first top entries; top=0 yields an empty list.
            shopTopReportEntryList = shopTopReportEntryList.subList(0, top);
        }
        Map map = new HashMap();
        map.put("shopTopReportEntryList", shopTopReportEntryList);
        return map;
    }

}
