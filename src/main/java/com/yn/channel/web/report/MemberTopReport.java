/*
 * Ranks members of the admin's channel by what they spent in paid orders over the last days days,
 * optionally within one shop chosen by name. For each shop it loads the paid orders and looks up
 * the ordering user. Each order inside the window that has items becomes a row carrying the summed
 * item amounts and the user's profile fields. Rows are merged per shop and user, sorted by amount
 * descending, numbered and cut to top, and the shops are returned alongside.
 */
package com.yn.channel.web.report;

import com.yn.channel.order.api.value.OrderItem;
import com.yn.channel.query.entry.AdminEntry;
import com.yn.channel.query.entry.MemberTopReportEntry;
import com.yn.channel.query.entry.OrderEntry;
import com.yn.channel.query.entry.ShopEntry;
import com.yn.channel.query.entry.UserEntry;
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

@Api(value = "MemberTopReport", tags = {"后台报表-member"})
@Validated
@RequestMapping(value = "/channel/report/memberTop")
@RestController
public class MemberTopReport extends BaseChannelController {

    @Autowired
    MongoTemplate mongoTemplate;

    /**
     * 查询会员排行
     *
     * @param top 前几名  days 时间段  shopName 店铺名
     * @return
     */
    @ApiOperation(value = "会员排行", notes = "会员排行")
    @ApiImplicitParams({@ApiImplicitParam(paramType = "query", name = "top", value = "top", dataType = "Integer"),
            @ApiImplicitParam(paramType = "query", name = "days", value = "days", dataType = "Integer"),
            @ApiImplicitParam(paramType = "query", name = "shopName", value = "shopName", dataType = "String")})
    @RequestMapping(value = "/memberTopReport", method = RequestMethod.GET)
    public Map memberTopReport(Integer top, Integer days, String shopName) throws ParseException {

        if (top == null) top = 5;
        if (days == null) days = 7;
        // One pattern with a literal time both formats and parses, so dt is midnight at the start
        // of today; unlike the goods ranking, orders placed later today fall outside the window.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
        String date = formatter.format(new Date()); //当天00.00.00
        Date dt = formatter.parse(date, new ParsePosition(0));
        Calendar nowTime = Calendar.getInstance();//设置日历时间为当前时间
        nowTime.setTime(dt);//设置日历时间为参数date时间
        // Example with days 7: the window runs from midnight seven days ago to midnight today,
        // both inclusive, so it covers the seven previous days and not today.
        nowTime.add(Calendar.DAY_OF_MONTH, -days);//日期减去 days 天
        String beforeDayDate = formatter.format(nowTime.getTime());
        Date beforeDayDt = formatter.parse(beforeDayDate, new ParsePosition(0));

        AdminEntry admin = this.getAdmin();
        Query shopQuery;
        // Only null or the empty string selects all of the channel's shops; any other text,
        // whitespace included, must equal a shop name.
        if (shopName == null || shopName.equals("")) {
            shopQuery = new Query(Criteria.where("channelId").is(admin.getChannelId()));
        } else {
            shopQuery = new Query(Criteria.where("channelId").is(admin.getChannelId()).and("shopName").is(shopName));
        }
        List<ShopEntry> shopEntryList = mongoTemplate.find(shopQuery, ShopEntry.class);
        List<MemberTopReportEntry> memberTopReportList = new ArrayList<>();
        for (ShopEntry shopEntry : shopEntryList) {
            if (shopEntry == null) {
                continue;
            } else {
                // One query per shop for all its paid orders; the date window is checked in memory
                // below.
                Query shopOrderQuery = new Query(Criteria.where("shopId").is(shopEntry.getShopId()).and("payStatus").is("PAID"));
                List<OrderEntry> orderEntryList = mongoTemplate.find(shopOrderQuery, OrderEntry.class);
                for (OrderEntry orderEntry : orderEntryList) {
                    if (orderEntry == null) continue;
                    // The user is fetched before the date check, so every paid order of the shop
                    // costs one findOne, and an order whose user is missing adds no row.
                    Query userQuery = new Query(Criteria.where("id").is(orderEntry.getUserId()));
                    MemberTopReportEntry memberTopReportEntry = new MemberTopReportEntry();
                    UserEntry userEntry = mongoTemplate.findOne(userQuery, UserEntry.class);
                    if (userEntry != null) {
                        // An order counts only inside the inclusive window and only with at least
                        // one item, so an itemless order never yields a zero-amount row.
                        if (orderEntry.getCreated().getTime() >= beforeDayDt.getTime() && orderEntry.getCreated().getTime() <= dt.getTime() && !CollectionUtils.isEmpty(orderEntry.getOrderItems())) {
                            List<OrderItem> list = orderEntry.getOrderItems();
                            // Item amounts are summed starting from BigDecimal.ZERO; example:
                            // items of 10 and 5.5 give 15.5.
                            BigDecimal sum = list.stream().map(OrderItem::getAmount)
                                    .reduce(BigDecimal.ZERO, BigDecimal::add);
                            if (sum != null) memberTopReportEntry.setAmount(sum);
                            // Mobile, shop name and photo are set only when present, while userId
                            // and name are copied as they are.
                            if (userEntry.getMobile() != null) memberTopReportEntry.setMobile(userEntry.getMobile()); //电话
                            if (shopEntry.getShopName() != null) memberTopReportEntry.setShopName(shopEntry.getShopName());//店铺名
                            if (userEntry.getHeadPortrait() != null)
                                memberTopReportEntry.setPhoto(userEntry.getHeadPortrait());//头像
                            memberTopReportEntry.setUserId(userEntry.getId());//userId
                            memberTopReportEntry.setUserName(userEntry.getName()); //名字
                            // One row per qualifying order; several orders of one user in one shop
                            // are merged below.
                            memberTopReportList.add(memberTopReportEntry);
                         }
                    }
                }
            }
        }
        List<MemberTopReportEntry> memberList = new ArrayList<>();

        for (MemberTopReportEntry memberTopReportEntry : memberTopReportList) {
            boolean isRepeat = false;
            // Entries are merged by shop name plus userId. Two users with the same name in one
            // shop keep a row each, and one user who ordered in two shops keeps two rows. A null
            // part is joined as the text "null".
            String entryKey = memberTopReportEntry.getShopName() + ',' + memberTopReportEntry.getUserId();
            for (MemberTopReportEntry mergedMember : memberList) {
                String mergedKey = mergedMember.getShopName() + ',' + mergedMember.getUserId();
                // A row is absorbed only when the merged row already has an amount; example:
                // orders of 15.5 and 20 by one user in one shop end as a single row of 35.5.
                if (entryKey.equals(mergedKey) && mergedMember.getAmount() != null) {
                    BigDecimal amountSum = mergedMember.getAmount();
                    if (memberTopReportEntry.getAmount() != null) {
                        amountSum = amountSum.add(memberTopReportEntry.getAmount());
                    }
                    mergedMember.setAmount(amountSum);// 按店铺 用户排重
                    isRepeat = true;
                }
            }
            if (isRepeat == false) {
                memberList.add(memberTopReportEntry);
            }
        }
        if (!memberList.isEmpty()) {
            // Stable sort by amount descending, so equal spenders keep the order in which they
            // were first met; numbering and truncation run only when some row exists.
            Collections.sort(memberList, new Comparator<MemberTopReportEntry>() {
                @Override
                public int compare(MemberTopReportEntry o1, MemberTopReportEntry o2) {
                    return o2.getAmount().compareTo(o1.getAmount());
                }
            });
            //set level

            Integer index = 0;
            // Levels start at 1 over the full sorted list, before it is cut to top, so ties still
            // get distinct levels.
            while (index < memberList.size()) {
                memberList.get(index).setLevel(index + 1);
                index++;
            }
            // subList gives a view of memberList; a top of zero empties it and a negative top
            // makes subList throw IndexOutOfBoundsException.
            if (memberList.size() > top) memberList = memberList.subList(0, top);
        }
        Map map = new HashMap();
        map.put("memberList", memberList);
        // Shops go back even when no member qualified, so the caller still gets the shop list.
        map.put("shopEntryList", shopEntryList);

        return map;
    }


}
