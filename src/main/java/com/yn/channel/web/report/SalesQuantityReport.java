/*
 * Serves a GET endpoint that counts goods sold in paid orders over the last N whole days for the
 * logged-in admin's channel, optionally for one shop matched by exact name. Shops are found first,
 * then each shop's paid orders in the window; each order becomes one entry whose quantity is the
 * sum of its items' quantities. Entries are merged by MM/dd label, spread over a fixed day list
 * with zeros, and folded into wider periods for 30 or 90 days before the total and daily average
 * are computed. The returned map carries the series, the summary entry and the matched shops.
 */
package com.yn.channel.web.report;

import com.yn.channel.order.api.value.OrderItem;
import com.yn.channel.query.entry.AdminEntry;
import com.yn.channel.query.entry.OrderEntry;
import com.yn.channel.query.entry.SalesQuantityReportEntry;
import com.yn.channel.query.entry.ShopEntry;
import com.yn.channel.web.controller.base.BaseChannelController;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.time.DateUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Api(value = "SalesQuantityReport",tags = {"后台报表-salesQuantity"})
@Validated
@RequestMapping("/channel/report/salesQuantity")
@RestController
public class SalesQuantityReport  extends BaseChannelController {

    // Injected Mongo access for the shop query and the per-shop order queries.
    @Autowired
    MongoTemplate mongoTemplate;
    /**
     * <p>
     *                  销售量排行
     * <p>
     */
    @ApiOperation(value = "销售量排行",notes="销售量排行")
    @ApiImplicitParams({
            @ApiImplicitParam(paramType = "query", name = "days", value = "days", dataType = "Integer"),
            @ApiImplicitParam(paramType = "query",name = "shopName",value = "shopName",dataType = "String")
    })
    @RequestMapping(value = "/salesQuantityReport",method = RequestMethod.GET)
    public Map salesQuantityReport(Integer days,String shopName){
        SimpleDateFormat simpleDateFormat = null;
        if(days == null){
            days = 7;
        }
        // MM/dd carries no year; this single formatter produces both the day list labels and the
        // order date labels, which are then matched as plain strings.
        simpleDateFormat= new SimpleDateFormat("MM/dd");
        Date now = new Date();
        Date today = DateUtils.truncate(now, Calendar.DAY_OF_MONTH);//今天0点, 只统计days天前0点到今天0点的订单
        Date date;
        String lastDay;
        List<String> dateList = new ArrayList<>();
        // Counts down from days to 1, giving labels oldest first and ending at yesterday, matching
        // the order window that stops before midnight today. With days 3 the list holds the labels
        // for 3, 2 and 1 days ago.
        Integer day = days;
        while (day >0){
            Calendar calendar = Calendar.getInstance();  //得到日历
            calendar.setTime(now);//把当前时间赋给日历
            calendar.add(Calendar.DAY_OF_MONTH, -day);  //往前推day天
            date = calendar.getTime();   //得到该天的时间
            lastDay = simpleDateFormat.format(date);
            dateList.add(lastDay);
            day--;
        }
        // All shop lookups are limited to the admin's channelId.
        AdminEntry adminEntry = getAdmin();
        Query query;
        // A null or empty shopName selects every shop in the channel; otherwise only an exact name
        // match.
        if(shopName == null || shopName.isEmpty()){
            query = new Query(Criteria.where("channelId").is(adminEntry.getChannelId()));
        }else{
            query = new Query(Criteria.where("channelId").is(adminEntry.getChannelId()).and("shopName").is(shopName));
        }

        List<ShopEntry> shopEntryList = mongoTemplate.find(query,ShopEntry.class);
        List<SalesQuantityReportEntry> salesQuantityReportEntryList = new ArrayList<>();
        if(shopEntryList.isEmpty()==false){
            for (ShopEntry shopEntry : shopEntryList) {
                // Half-open window: created at or after midnight days ago and before midnight
                // today, PAID orders only.
                query = new Query(Criteria.where("shopId").is(shopEntry.getShopId()).and("payStatus").is("PAID")
                        .and("created").gte(DateUtils.addDays(today, -days)).lt(today));
                List<OrderEntry> orderEntryList = mongoTemplate.find(query, OrderEntry.class);
                if (orderEntryList.isEmpty() == true) {
                    continue;
                }
                for (OrderEntry orderEntry : orderEntryList) {
                    Date timeByOrder = orderEntry.getCreated();
                    SalesQuantityReportEntry salesQuantityReportEntry = new SalesQuantityReportEntry();
                    salesQuantityReportEntry.setSaleDate(simpleDateFormat.format(timeByOrder));

                    // An order's quantity is the total over its items; an order with items of
                    // quantity 2 and 3 contributes 5.
                    List<OrderItem> orderItemList = orderEntry.getOrderItems();
                    Integer goodsNum = 0;
                    for (OrderItem orderItem : orderItemList) {
                        goodsNum += orderItem.getQuantity();
                    }
                    salesQuantityReportEntry.setSaleQuantity(goodsNum);
                    salesQuantityReportEntryList.add(salesQuantityReportEntry);
                }
            }
        }
        // The first entry for a date label is reused as that date's accumulator and later same-day
        // entries are added into it, so salesList ends with one entry per label that had orders.
        List<SalesQuantityReportEntry> salesList = new ArrayList<>();
        boolean found;
        for (SalesQuantityReportEntry salesQuantityReportEntry : salesQuantityReportEntryList) {
            found = false;
            String time = salesQuantityReportEntry.getSaleDate();
            for (SalesQuantityReportEntry dateSum : salesList) {
                if (time.equals(dateSum.getSaleDate())) {
                    Integer goodsNum = dateSum.getSaleQuantity() + salesQuantityReportEntry.getSaleQuantity();
                    dateSum.setSaleQuantity(goodsNum);
                    found = true;
                }
            }
            if (found == false) {
                salesList.add(salesQuantityReportEntry);
            }
        }

        // Produces one entry per dateList label in the same order, with 0 for days without orders;
        // the folding below indexes this list by position and needs its length to equal days.
        List<SalesQuantityReportEntry> salesEndList = new ArrayList<>();
        for (String dateStr : dateList) {
            SalesQuantityReportEntry dateEntry = new SalesQuantityReportEntry();
            found = false;
            for (SalesQuantityReportEntry salesQuantityReportEntry : salesList) {
                if (!dateStr.equals(salesQuantityReportEntry.getSaleDate()))
                    continue;
                dateEntry.setSaleQuantity(salesQuantityReportEntry.getSaleQuantity());
                dateEntry.setSaleDate(salesQuantityReportEntry.getSaleDate());
                salesEndList.add(dateEntry);
                found = true;
                break;
            }
            if (found == false) {
                dateEntry.setSaleDate(dateStr);
                dateEntry.setSaleQuantity(0);
                salesEndList.add(dateEntry);
            }
        }
        // With 30 days the daily points become four periods: indexes 0-6, 7-13 and 14-20 of seven
        // days each, then 21-29 with nine days. Each is added once its last index is reached,
        // labelled 'first MM/dd-last MM/dd', and the list replaces the daily one.
        if (days == 30) {
            Integer firstSum = 0;
            Integer secondSum = 0;
            Integer thirdSum = 0;
            Integer finalSum = 0;
            int dayMonth = 7;
            List<SalesQuantityReportEntry> monthList = new ArrayList<>();
            SalesQuantityReportEntry periodEntry;
            for (int i = 0; i < days; i++) {
                if (i < dayMonth) {
                    firstSum += salesEndList.get(i).getSaleQuantity();
                    if (i == dayMonth - 1) {
                        periodEntry = new SalesQuantityReportEntry();
                        periodEntry.setSaleDate(salesEndList.get(0).getSaleDate() + "-" + salesEndList.get(i).getSaleDate());
                        periodEntry.setSaleQuantity(firstSum);
                        monthList.add(periodEntry);
                    }
                }
                if (i > dayMonth - 1 && i < 2 * dayMonth) {
                    secondSum += salesEndList.get(i).getSaleQuantity();
                    if (i == 2 * dayMonth - 1) {
                        periodEntry = new SalesQuantityReportEntry();
                        periodEntry.setSaleDate(salesEndList.get(dayMonth).getSaleDate() + "-" + salesEndList.get(i).getSaleDate());
                        periodEntry.setSaleQuantity(secondSum);
                        monthList.add(periodEntry);
                    }
                }
                if (i > 2 * dayMonth - 1 && i < 3 * dayMonth) {
                    thirdSum += salesEndList.get(i).getSaleQuantity();
                    if (i == 3 * dayMonth - 1) {
                        periodEntry = new SalesQuantityReportEntry();
                        periodEntry.setSaleDate(salesEndList.get(2 * dayMonth).getSaleDate() + "-" + salesEndList.get(i).getSaleDate());
                        periodEntry.setSaleQuantity(thirdSum);
                        monthList.add(periodEntry);
                    }
                }
                if (i > 3 * dayMonth - 1 && i < days) {
                    finalSum += salesEndList.get(i).getSaleQuantity();
                    if (i == days - 1) {
                        periodEntry = new SalesQuantityReportEntry();
                        periodEntry.setSaleDate(salesEndList.get(3 * dayMonth).getSaleDate() + "-" + salesEndList.get(i).getSaleDate());
                        periodEntry.setSaleQuantity(finalSum);
                        monthList.add(periodEntry);
                    }
                }
            }
            salesEndList.clear();
            salesEndList = monthList;
        }
        // With 90 days the series becomes three periods of 30 daily points, indexes 0-29, 30-59
        // and 60-89, labelled the same way.
        if (days == 90) {
            Integer firstSum = 0;
            Integer secondSum = 0;
            Integer finalSum = 0;
            int dayMonth = 30;
            List<SalesQuantityReportEntry> monthList = new ArrayList<>();
            SalesQuantityReportEntry periodEntry;
            for (int i = 0; i < days; i++) {
                if (i < dayMonth) {
                    firstSum += salesEndList.get(i).getSaleQuantity();
                    if (i == dayMonth - 1) {
                        periodEntry = new SalesQuantityReportEntry();
                        periodEntry.setSaleDate(salesEndList.get(0).getSaleDate() + "-" + salesEndList.get(i).getSaleDate());
                        periodEntry.setSaleQuantity(firstSum);
                        monthList.add(periodEntry);
                    }
                }
                if (i > dayMonth - 1 && i < 2 * dayMonth) {
                    secondSum += salesEndList.get(i).getSaleQuantity();
                    if (i == 2 * dayMonth - 1) {
                        periodEntry = new SalesQuantityReportEntry();
                        periodEntry.setSaleDate(salesEndList.get(dayMonth).getSaleDate() + "-" + salesEndList.get(i).getSaleDate());
                        periodEntry.setSaleQuantity(secondSum);
                        monthList.add(periodEntry);
                    }
                }
                if (i > 2 * dayMonth - 1 && i < days) {
                    finalSum += salesEndList.get(i).getSaleQuantity();
                    if (i == days - 1) {
                        periodEntry = new SalesQuantityReportEntry();
                        periodEntry.setSaleDate(salesEndList.get(2 * dayMonth).getSaleDate() + "-" + salesEndList.get(i).getSaleDate());
                        periodEntry.setSaleQuantity(finalSum);
                        monthList.add(periodEntry);
                    }
                }
            }
            salesEndList.clear();
            salesEndList = monthList;
        }

        SalesQuantityReportEntry salesQuantityReportEntry = new SalesQuantityReportEntry();

        // Summing the series gives the same total for daily points or folded periods, since the
        // periods partition the days.
        int totalQuantity = 0;
        for (SalesQuantityReportEntry endEntry : salesEndList) {
            totalQuantity += endEntry.getSaleQuantity();
        }
        // Average per day, rounded half up to 2 places: 10 items over 7 days gives 1.43. With days
        // 0 the quotient is NaN and the BigDecimal constructor throws NumberFormatException.
        double avgQuantity = new BigDecimal((double)totalQuantity/(double)days).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
        salesQuantityReportEntry.setSaleQuantity(totalQuantity);
        salesQuantityReportEntry.setAvgQuantity(avgQuantity);
        // Response keys: shopEntryList for the matched shops, salesEndList for the day or period
        // series, salesQuantityReportEntry for the total and average.
        Map map = new HashMap();
        map.put("shopEntryList",shopEntryList);
        map.put("salesEndList",salesEndList);
        map.put("salesQuantityReportEntry",salesQuantityReportEntry);
        return map;
    }
}
