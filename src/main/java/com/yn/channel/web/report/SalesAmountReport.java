/*
 * Serves a GET endpoint that reports paid order amounts over the last N whole days for the
 * logged-in admin's channel, optionally narrowed to one shop by exact name. Shops are looked up
 * first, then each shop's paid orders in the window become one entry per order. Those entries are
 * merged by MM/dd label, laid onto a fixed day-by-day list with zeros for empty days, and folded
 * into wider periods when N is 30 or 90. The result map holds that series, a summary entry with
 * total, daily average and per-buyer amount, and the matched shops.
 */
package com.yn.channel.web.report;

import com.yn.channel.query.entry.AdminEntry;
import com.yn.channel.query.entry.OrderEntry;
import com.yn.channel.query.entry.SalesAmountReportEntry;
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

@Api(value = "SalesAmountReport",tags = {"后台报表-salesAmount"})
@Validated
@RequestMapping("/channel/report/salesAmount")
@RestController
public class SalesAmountReport extends BaseChannelController {

    // Injected Mongo access, used for the shop lookup and for one order lookup per matched shop.
    @Autowired
    MongoTemplate mongoTemplate;

    /**
     * <p>
     *                  销售额排行
     * <p>
     */
    @ApiOperation(value = "销售额排行",notes="销售额排行")
    @ApiImplicitParams({
            @ApiImplicitParam(paramType = "query", name = "days", value = "days", dataType = "Integer"),
            @ApiImplicitParam(paramType = "query",name = "shopName",value = "shopName",dataType = "String")
    })
    @RequestMapping(value = "/salesAmountReport", method = RequestMethod.GET)
    public Map salesAmountReport(Integer days, String shopName) {
        SimpleDateFormat simpleDateFormat = null;
        if (days == null) {
            days = 7;
        }
        // The year-less MM/dd pattern is the join key between order dates and the day list, so
        // both sides must be formatted with this same instance.
        simpleDateFormat = new SimpleDateFormat("MM/dd");
        Date now = new Date();
        Date today = DateUtils.truncate(now, Calendar.DAY_OF_MONTH);//今天0点, 只统计days天前0点到今天0点的订单
        Date date;
        String lastDay;
        List<String> dateList = new ArrayList<>();
        // Walks day from days down to 1, so the list runs oldest first and ends with yesterday;
        // with days 7 it holds the labels for 7 days ago through 1 day ago, which are exactly the
        // days covered by the order query's half-open range.
        Integer day = days;
        while (day > 0) {
            Calendar calendar = Calendar.getInstance();  //得到日历
            calendar.setTime(now);//把当前时间赋给日历
            calendar.add(Calendar.DAY_OF_MONTH, -day);  //往前推day天
            date = calendar.getTime();   //得到该天的时间
            lastDay = simpleDateFormat.format(date);
            dateList.add(lastDay);
            day--;
        }
        // The admin's channelId scopes every shop lookup, so shops of other channels never feed
        // the report.
        AdminEntry adminEntry = getAdmin();
        Query query;
        // A null or empty shopName means all shops of the channel; otherwise only shops whose name
        // matches exactly.
        if (shopName == null || shopName.isEmpty()) {
            query = new Query(Criteria.where("channelId").is(adminEntry.getChannelId()));
        } else {
            query = new Query(Criteria.where("channelId").is(adminEntry.getChannelId()).and("shopName").is(shopName));
        }

        // Each matched shop costs one further order query below; with no shops the report is all
        // zeros.
        List<ShopEntry> shopEntryList = mongoTemplate.find(query, ShopEntry.class);
        List<SalesAmountReportEntry> salesAmountReportEntryList = new ArrayList<>();
        if (!shopEntryList.isEmpty()) {
            for (ShopEntry shopEntry : shopEntryList) {
                // Only PAID orders created from midnight days ago up to, but not including,
                // midnight today are counted, so today's partial sales are left out.
                query = new Query(Criteria.where("shopId").is(shopEntry.getShopId()).and("payStatus").is("PAID")
                        .and("created").gte(DateUtils.addDays(today, -days)).lt(today));
                List<OrderEntry> orderEntryList = mongoTemplate.find(query, OrderEntry.class);
                if (orderEntryList.isEmpty()) {
                    continue;
                }
                // One entry per order, keyed by the MM/dd of its creation time and keeping the
                // buyer's userId for the distinct-buyer count further down.
                for (OrderEntry orderEntry : orderEntryList) {
                    Date timeByOrder = orderEntry.getCreated();
                    SalesAmountReportEntry salesAmountReportEntry = new SalesAmountReportEntry();
                    salesAmountReportEntry.setSaleDate(simpleDateFormat.format(timeByOrder));
                    salesAmountReportEntry.setSaleAmout(orderEntry.getAmount());
                    salesAmountReportEntry.setUserId(orderEntry.getUserId());
                    salesAmountReportEntryList.add(salesAmountReportEntry);
                }
            }
        }

        // Merges entries by date label: the first entry seen for a label becomes that day's
        // running total and later ones are added into it. That first entry is the same object held
        // in salesAmountReportEntryList, so its amount changes there too. salesList never holds
        // two entries with one label, so each pass matches at most once.
        List<SalesAmountReportEntry> salesList = new ArrayList<>();
        boolean found;
        for (SalesAmountReportEntry salesAmountReportEntry : salesAmountReportEntryList) {
            found = false;
            String time = salesAmountReportEntry.getSaleDate();
            for (SalesAmountReportEntry dateSum : salesList) {
                if (time.equals(dateSum.getSaleDate())) {
                    BigDecimal sumAmout = dateSum.getSaleAmout().add(salesAmountReportEntry.getSaleAmout());
                    dateSum.setSaleAmout(sumAmout);
                    found = true;
                }
            }
            if (!found) {
                salesList.add(salesAmountReportEntry);
            }
        }

        // Builds exactly one entry per dateList label, in the same oldest-first order, taking the
        // merged amount or BigDecimal.ZERO for days without sales; the fixed indexes used by the
        // period folding below rely on this list having days entries.
        List<SalesAmountReportEntry> salesEndList = new ArrayList<>();
        for (String dateStr : dateList) {
            SalesAmountReportEntry dateEntry = new SalesAmountReportEntry();
            found = false;
            for (SalesAmountReportEntry salesAmountReportEntry : salesList) {
                if (!dateStr.equals(salesAmountReportEntry.getSaleDate()))
                    continue;
                dateEntry.setSaleAmout(salesAmountReportEntry.getSaleAmout());
                dateEntry.setSaleDate(salesAmountReportEntry.getSaleDate());
                salesEndList.add(dateEntry);
                found = true;
                break;
            }
            if (!found) {
                dateEntry.setSaleDate(dateStr);
                dateEntry.setSaleAmout(BigDecimal.ZERO);
                salesEndList.add(dateEntry);

            }

        }
        // For 30 days the daily series is folded into four periods: indexes 0-6, 7-13 and 14-20 of
        // seven days each, then 21-29 holding the remaining nine. Each period is emitted when its
        // last index is reached and labelled 'first MM/dd-last MM/dd', replacing the daily list.
        if (days == 30) {
            BigDecimal firstSum = BigDecimal.ZERO;
            BigDecimal secondSum = BigDecimal.ZERO;
            BigDecimal thirdSum = BigDecimal.ZERO;
            BigDecimal finalSum = BigDecimal.ZERO;
            int dayMonth = 7;
            List<SalesAmountReportEntry> monthList = new ArrayList<>();
            SalesAmountReportEntry periodEntry;
            for (int i = 0; i < days; i++) {
                if (i < dayMonth) {
                    firstSum = firstSum.add(salesEndList.get(i).getSaleAmout());
                    if (i == dayMonth - 1) {
                        periodEntry = new SalesAmountReportEntry();
                        periodEntry.setSaleDate(salesEndList.get(0).getSaleDate() + "-" + salesEndList.get(i).getSaleDate());
                        periodEntry.setSaleAmout(firstSum);
                        monthList.add(periodEntry);
                    }
                }
                if (i > dayMonth - 1 && i < 2 * dayMonth) {
                    secondSum = secondSum.add(salesEndList.get(i).getSaleAmout());
                    if (i == 2 * dayMonth - 1) {
                        periodEntry = new SalesAmountReportEntry();
                        periodEntry.setSaleDate(salesEndList.get(dayMonth).getSaleDate() + "-" + salesEndList.get(i).getSaleDate());
                        periodEntry.setSaleAmout(secondSum);
                        monthList.add(periodEntry);
                    }
                }
                if (i > 2 * dayMonth - 1 && i < 3 * dayMonth) {
                    thirdSum = thirdSum.add(salesEndList.get(i).getSaleAmout());
                    if (i == 3 * dayMonth - 1) {
                        periodEntry = new SalesAmountReportEntry();
                        periodEntry.setSaleDate(salesEndList.get(2 * dayMonth).getSaleDate() + "-" + salesEndList.get(i).getSaleDate());
                        periodEntry.setSaleAmout(thirdSum);
                        monthList.add(periodEntry);
                    }
                }
                if (i > 3 * dayMonth - 1 && i < days) {
                    finalSum = finalSum.add(salesEndList.get(i).getSaleAmout());
                    if (i == days - 1) {
                        periodEntry = new SalesAmountReportEntry();
                        periodEntry.setSaleDate(salesEndList.get(3 * dayMonth).getSaleDate() + "-" + salesEndList.get(i).getSaleDate());
                        periodEntry.setSaleAmout(finalSum);
                        monthList.add(periodEntry);
                    }
                }
            }
            salesEndList.clear();
            salesEndList = monthList;
        }
        // For 90 days the series folds into three 30-day periods, indexes 0-29, 30-59 and 60-89,
        // labelled the same way.
        if (days == 90) {
            BigDecimal firstSum = BigDecimal.ZERO;
            BigDecimal secondSum = BigDecimal.ZERO;
            BigDecimal finalSum = BigDecimal.ZERO;
            int dayMonth = 30;
            List<SalesAmountReportEntry> monthList = new ArrayList<>();
            SalesAmountReportEntry periodEntry;
            for (int i = 0; i < days; i++) {
                if (i < dayMonth) {
                    firstSum = firstSum.add(salesEndList.get(i).getSaleAmout());
                    if (i == dayMonth - 1) {
                        periodEntry = new SalesAmountReportEntry();
                        periodEntry.setSaleDate(salesEndList.get(0).getSaleDate() + "-" + salesEndList.get(i).getSaleDate());
                        periodEntry.setSaleAmout(firstSum);
                        monthList.add(periodEntry);
                    }
                }
                if (i > dayMonth - 1 && i < 2 * dayMonth) {
                    secondSum = secondSum.add(salesEndList.get(i).getSaleAmout());
                    if (i == 2 * dayMonth - 1) {
                        periodEntry = new SalesAmountReportEntry();
                        periodEntry.setSaleDate(salesEndList.get(dayMonth).getSaleDate() + "-" + salesEndList.get(i).getSaleDate());
                        periodEntry.setSaleAmout(secondSum);
                        monthList.add(periodEntry);
                    }
                }
                if (i > 2 * dayMonth - 1 && i < days) {
                    finalSum = finalSum.add(salesEndList.get(i).getSaleAmout());
                    if (i == days - 1) {
                        periodEntry = new SalesAmountReportEntry();
                        periodEntry.setSaleDate(salesEndList.get(2 * dayMonth).getSaleDate() + "-" + salesEndList.get(i).getSaleDate());
                        periodEntry.setSaleAmout(finalSum);
                        monthList.add(periodEntry);
                    }
                }
            }
            salesEndList.clear();
            salesEndList = monthList;
        }

        SalesAmountReportEntry salesAmountReportEntry = new SalesAmountReportEntry();
        List<SalesAmountReportEntry> userList = new ArrayList<>();
        BigDecimal totalAmout = BigDecimal.ZERO;
        // The total is the same whether salesEndList holds days or periods, since the periods
        // partition the daily entries.
        for (SalesAmountReportEntry endEntry : salesEndList) {
            totalAmout = totalAmout.add(endEntry.getSaleAmout());
        }
        // Groups by userId only to count distinct buyers; just userList.size() is read afterwards,
        // so the amounts accumulated on these entries are not used.
        for (SalesAmountReportEntry orderSale : salesAmountReportEntryList) {
            Boolean userFound = false;
            String userId = orderSale.getUserId();
            for (SalesAmountReportEntry amountReportEntry : userList) {
                String saleUserId = amountReportEntry.getUserId();
                if (userId.equals(saleUserId)) {
                    amountReportEntry.setSaleAmout(amountReportEntry.getSaleAmout().add(orderSale.getSaleAmout()));
                    userFound = true;
                }
            }
            if (!userFound) {
                userList.add(orderSale);
            }
        }
        salesAmountReportEntry.setSaleAmout(totalAmout);
        // Daily average is total divided by days, rounded half up to 2 places; a total of 100 over
        // 7 days gives 14.29.
        salesAmountReportEntry.setAvgSaleAmout(totalAmout.divide(new BigDecimal(days), 2, BigDecimal.ROUND_HALF_UP));
        // Per-buyer amount is total divided by the number of distinct buyers, or zero when there
        // were no orders, which keeps the division from a zero divisor.
        if (userList.size() == 0) {
            salesAmountReportEntry.setPerPrice(BigDecimal.ZERO);
        } else {
            salesAmountReportEntry.setPerPrice(totalAmout.divide(new BigDecimal(userList.size()), 2, BigDecimal.ROUND_HALF_UP));
        }
        // Response keys: salesEndList is the day or period series, salesAmountReportEntry the
        // summary, shopEntryList the shops matched.
        Map map = new HashMap<>();
        map.put("salesEndList", salesEndList);//销售额
        map.put("salesAmountReportEntry", salesAmountReportEntry);
        map.put("shopEntryList", shopEntryList);//店铺
        return map;
    }


}
