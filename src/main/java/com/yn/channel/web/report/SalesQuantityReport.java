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
        simpleDateFormat= new SimpleDateFormat("MM/dd");
        Date mydate = new Date();
        Date today = DateUtils.truncate(mydate, Calendar.DAY_OF_MONTH);//今天0点, 只统计days天前0点到今天0点的订单
        Date date;
        String lastDay;
        List<String> dateList = new ArrayList<>();
        Integer day = days;
        while (day >0){
            Calendar calendar = Calendar.getInstance();  //得到日历
            calendar.setTime(mydate);//把当前时间赋给日历
            calendar.add(Calendar.DAY_OF_MONTH, -day);  //往前推day天
            date = calendar.getTime();   //得到该天的时间
            lastDay = simpleDateFormat.format(date);
            dateList.add(lastDay);
            day--;
        }
        AdminEntry adminEntry = getAdmin();
        Query query;
        if(shopName == null || shopName.isEmpty()){
            query = new Query(Criteria.where("channelId").is(adminEntry.getChannelId()));
        }else{
            query = new Query(Criteria.where("channelId").is(adminEntry.getChannelId()).and("shopName").is(shopName));
        }

        List<ShopEntry> shopEntryList = mongoTemplate.find(query,ShopEntry.class);
        List<SalesQuantityReportEntry> salesQuantityReportEntryList = new ArrayList<>();
        if(shopEntryList.isEmpty()==false){
            for (ShopEntry shopEntry : shopEntryList) {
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
        List<SalesQuantityReportEntry> salesList = new ArrayList<>();
        boolean count;
        for (SalesQuantityReportEntry salesQuantityReportEntry : salesQuantityReportEntryList) {
            count = false;
            String time = salesQuantityReportEntry.getSaleDate();
            for (SalesQuantityReportEntry salesQuantityReportEntry1 : salesList) {
                String time1 = salesQuantityReportEntry1.getSaleDate();
                if (time.equals(time1)) {
                    Integer goodsNum = salesQuantityReportEntry1.getSaleQuantity() + salesQuantityReportEntry.getSaleQuantity();
                    salesQuantityReportEntry1.setSaleQuantity(goodsNum);
                    count = true;
                }
            }
            if (count == false) {
                salesList.add(salesQuantityReportEntry);
            }
        }

        List<SalesQuantityReportEntry> salesEndList = new ArrayList<>();
        for (String dateStr : dateList) {
            SalesQuantityReportEntry salesQuantityReportEntry2 = new SalesQuantityReportEntry();
            count = false;
            for (SalesQuantityReportEntry salesQuantityReportEntry : salesList) {
                if (!dateStr.equals(salesQuantityReportEntry.getSaleDate()))
                    continue;
                salesQuantityReportEntry2.setSaleQuantity(salesQuantityReportEntry.getSaleQuantity());
                salesQuantityReportEntry2.setSaleDate(salesQuantityReportEntry.getSaleDate());
                salesEndList.add(salesQuantityReportEntry2);
                count = true;
                break;
            }
            if (count == false) {
                salesQuantityReportEntry2.setSaleDate(dateStr);
                salesQuantityReportEntry2.setSaleQuantity(0);
                salesEndList.add(salesQuantityReportEntry2);
            }
        }
        if (days == 30) {
            Integer firstSum = 0;
            Integer secondSum = 0;
            Integer thirdSum = 0;
            Integer finalSum = 0;
            int dayMonth = 7;
            List<SalesQuantityReportEntry> monthList = new ArrayList<>();
            SalesQuantityReportEntry salesQuantityReportEntry2;
            for (int i = 0; i < days; i++) {
                if (i < dayMonth) {
                    firstSum += salesEndList.get(i).getSaleQuantity();
                    if (i == dayMonth - 1) {
                        salesQuantityReportEntry2 = new SalesQuantityReportEntry();
                        salesQuantityReportEntry2.setSaleDate(salesEndList.get(0).getSaleDate() + "-" + salesEndList.get(i).getSaleDate());
                        salesQuantityReportEntry2.setSaleQuantity(firstSum);
                        monthList.add(salesQuantityReportEntry2);
                    }
                }
                if (i > dayMonth - 1 && i < 2 * dayMonth) {
                    secondSum += salesEndList.get(i).getSaleQuantity();
                    if (i == 2 * dayMonth - 1) {
                        salesQuantityReportEntry2 = new SalesQuantityReportEntry();
                        salesQuantityReportEntry2.setSaleDate(salesEndList.get(dayMonth).getSaleDate() + "-" + salesEndList.get(i).getSaleDate());
                        salesQuantityReportEntry2.setSaleQuantity(secondSum);
                        monthList.add(salesQuantityReportEntry2);
                    }
                }
                if (i > 2 * dayMonth - 1 && i < 3 * dayMonth) {
                    thirdSum += salesEndList.get(i).getSaleQuantity();
                    if (i == 3 * dayMonth - 1) {
                        salesQuantityReportEntry2 = new SalesQuantityReportEntry();
                        salesQuantityReportEntry2.setSaleDate(salesEndList.get(2 * dayMonth).getSaleDate() + "-" + salesEndList.get(i).getSaleDate());
                        salesQuantityReportEntry2.setSaleQuantity(thirdSum);
                        monthList.add(salesQuantityReportEntry2);
                    }
                }
                if (i > 3 * dayMonth - 1 && i < days) {
                    finalSum += salesEndList.get(i).getSaleQuantity();
                    if (i == days - 1) {
                        salesQuantityReportEntry2 = new SalesQuantityReportEntry();
                        salesQuantityReportEntry2.setSaleDate(salesEndList.get(3 * dayMonth).getSaleDate() + "-" + salesEndList.get(i).getSaleDate());
                        salesQuantityReportEntry2.setSaleQuantity(finalSum);
                        monthList.add(salesQuantityReportEntry2);
                    }
                }
            }
            salesEndList.clear();
            salesEndList = monthList;
        }
        if (days == 90) {
            Integer firstSum = 0;
            Integer secondSum = 0;
            Integer finalSum = 0;
            int dayMonth = 30;
            List<SalesQuantityReportEntry> monthList = new ArrayList<>();
            SalesQuantityReportEntry salesQuantityReportEntry2;
            for (int i = 0; i < days; i++) {
                if (i < dayMonth) {
                    firstSum += salesEndList.get(i).getSaleQuantity();
                    if (i == dayMonth - 1) {
                        salesQuantityReportEntry2 = new SalesQuantityReportEntry();
                        salesQuantityReportEntry2.setSaleDate(salesEndList.get(0).getSaleDate() + "-" + salesEndList.get(i).getSaleDate());
                        salesQuantityReportEntry2.setSaleQuantity(firstSum);
                        monthList.add(salesQuantityReportEntry2);
                    }
                }
                if (i > dayMonth - 1 && i < 2 * dayMonth) {
                    secondSum += salesEndList.get(i).getSaleQuantity();
                    if (i == 2 * dayMonth - 1) {
                        salesQuantityReportEntry2 = new SalesQuantityReportEntry();
                        salesQuantityReportEntry2.setSaleDate(salesEndList.get(dayMonth).getSaleDate() + "-" + salesEndList.get(i).getSaleDate());
                        salesQuantityReportEntry2.setSaleQuantity(secondSum);
                        monthList.add(salesQuantityReportEntry2);
                    }
                }
                if (i > 2 * dayMonth - 1 && i < days) {
                    finalSum += salesEndList.get(i).getSaleQuantity();
                    if (i == days - 1) {
                        salesQuantityReportEntry2 = new SalesQuantityReportEntry();
                        salesQuantityReportEntry2.setSaleDate(salesEndList.get(2 * dayMonth).getSaleDate() + "-" + salesEndList.get(i).getSaleDate());
                        salesQuantityReportEntry2.setSaleQuantity(finalSum);
                        monthList.add(salesQuantityReportEntry2);
                    }
                }
            }
            salesEndList.clear();
            salesEndList = monthList;
        }

        SalesQuantityReportEntry salesQuantityReportEntry = new SalesQuantityReportEntry();

        int totalQuantity = 0;
        for (SalesQuantityReportEntry salesQuantityReportEntry1 : salesEndList) {
            totalQuantity += salesQuantityReportEntry1.getSaleQuantity();
        }
        double avgQuantity = new BigDecimal((double)totalQuantity/(double)days).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
        salesQuantityReportEntry.setSaleQuantity(totalQuantity);
        salesQuantityReportEntry.setAvgQuantity(avgQuantity);
        Map map = new HashMap();
        map.put("shopEntryList",shopEntryList);
        map.put("salesEndList",salesEndList);
        map.put("salesQuantityReportEntry",salesQuantityReportEntry);
        return map;
    }
}
