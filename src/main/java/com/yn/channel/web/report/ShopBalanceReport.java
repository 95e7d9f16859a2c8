/*
 * Serves a GET endpoint that lists the current shop's paid orders as cash-register statement rows.
 * Orders can be limited to those created from local midnight a given number of days ago until now.
 * The shop comes from getShopId() in the base controller and is loaded from MongoDB, and its
 * shopId field then filters the orders. When no day limit applies, the total of all paid order
 * amounts is also written back as the shop's balance, so that call both reads and updates data.
 * The response map holds the rows and the shop document, or is null when no order matches.
 */
package com.yn.channel.web.report;

import com.yn.channel.query.entry.OrderEntry;
import com.yn.channel.query.entry.ShopEntry;
import com.yn.channel.query.value.StatementReport;
import com.yn.channel.web.controller.base.BaseShopController;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.math.BigDecimal;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Api(value = "ShopBalanceReport ", tags = "后台报表-shopBalanceReport ")
@Validated
@RequestMapping("/channel/report/shopBalance")
@RestController
public class ShopBalanceReport extends BaseShopController {

    @Autowired
    MongoTemplate mongoTemplate;

    @ApiOperation(value = "店铺余额", notes = "店铺余额")
    @RequestMapping(value = "/shopBalanceReport", method = RequestMethod.GET)
    public Map shopBalanceReport(@RequestParam(defaultValue = "0") final Integer days) {
        // The time part of the pattern is literal text, so formatting and then parsing back
        // truncates to local midnight; for example, days=3 on the 10th gives the 7th at 00:00.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.add(Calendar.DATE, -days);
        //经过运算后的时间
        String nowTempTime = simpleDateFormat.format(calendar.getTime());
        Date beforeDay = simpleDateFormat.parse(nowTempTime, new ParsePosition(0));
        // findById looks the shop up by document id, while the order queries below match on the
        // shop's shopId field.
        ShopEntry shopEntry = mongoTemplate.findById(getShopId(), ShopEntry.class);
        List<StatementReport> statementReportList = new ArrayList<>();
        Query query;
        // days == 0, or no days given, means no time limit: every PAID order of the shop counts.
        if (days == 0) {
            query = new Query(Criteria.where("shopId").is(shopEntry.getShopId()).and("payStatus").is("PAID"));
        } else {
            // The window includes its start and excludes the current instant.
            query = new Query(Criteria.where("shopId").is(shopEntry.getShopId()).and("payStatus").is("PAID").and("created").gte(beforeDay).lt(new Date()));
        }
        List<OrderEntry> orderEntryList = mongoTemplate.find(query, OrderEntry.class);
        if (!orderEntryList.isEmpty()) {
            BigDecimal amountSum = BigDecimal.ZERO;
            for (OrderEntry orderEntry : orderEntryList) {
                amountSum = amountSum.add(orderEntry.getAmount());
                StatementReport statementReport = new StatementReport();
                // Rows carry the shop's document id (getId), not its shopId.
                statementReport.setShopId(shopEntry.getId());
                statementReport.setOperateType("收银");
                statementReport.setCreateTime(orderEntry.getCreated());
                statementReport.setAmount(orderEntry.getAmount());
                statementReportList.add(statementReport);
            }
            //不限天数时，用全部已付款订单的合计更新店铺余额
            if (days == 0) {
                Query balanceQuery = new Query();
                balanceQuery.addCriteria(Criteria.where("shopId").is(shopEntry.getShopId()));
                Update update = new Update().set("balance", amountSum);
                // updateFirst changes at most one shop with that shopId. The shopEntry placed in
                // the response was read before this update, so its balance is the earlier value.
                mongoTemplate.updateFirst(balanceQuery, update, ShopEntry.class);
            }
            Map map = new HashMap();
            map.put("statementReportList", statementReportList);
            map.put("shopEntry", shopEntry);
            return map;
        }
        // With no matching paid orders the response is null rather than an empty map, and the
        // balance is left unchanged.
        return null;
    }

}
