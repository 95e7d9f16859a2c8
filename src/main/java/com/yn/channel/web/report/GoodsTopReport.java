/*
 * Builds a sales-amount ranking of goods for the admin's channel over the last days days,
 * optionally limited to one shop by name. It loads the channel's shops, every goods document that
 * has a shopId, and each shop's paid orders. It then keeps orders created inside the window and
 * turns each order item into a row, filled with cover and name by spuCode. Rows are merged by
 * goods name plus spuCode, sorted by amount descending, numbered and cut to top, and the shops are
 * returned alongside the ranking.
 */
package com.yn.channel.web.report;

import com.yn.channel.order.api.value.OrderItem;
import com.yn.channel.query.entry.AdminEntry;
import com.yn.channel.query.entry.GoodsEntry;
import com.yn.channel.query.entry.GoodsTopReportEntry;
import com.yn.channel.query.entry.OrderEntry;
import com.yn.channel.query.entry.ShopEntry;
import com.yn.channel.web.controller.base.BaseChannelController;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.math.BigDecimal;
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
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Api(value = "GoodsTopReport", tags = {"后台报表-goods"})
@Validated
@RequestMapping(value = "/channel/report/goodsTop")
@RestController
public class GoodsTopReport extends BaseChannelController {

    @Autowired
    MongoTemplate mongoTemplate;

    /**
     * 商品的销售额排行
     *
     * @param top 前几名  days 时间段  shopName 店铺名
     * @return
     */
    @ApiOperation(value = "商品排行", notes = "商品排行")
    @ApiImplicitParams({@ApiImplicitParam(paramType = "query", name = "top", value = "top", dataType = "Integer"),
            @ApiImplicitParam(paramType = "query", name = "days", value = "days", dataType = "Integer"),
            @ApiImplicitParam(paramType = "query", name = "shopName", value = "shopName", dataType = "String")})
    @RequestMapping(value = "/goodsTopReport", method = RequestMethod.GET)
    public Map goodsTopReport(Integer top, Integer days, String shopName) {
        // Defaults are five rows and a seven-day window counted back from today.
        if (top == null) top = 5;
        if (days == null) days = 7;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd 23:59:59");
        SimpleDateFormat formatterBeforeDay= new SimpleDateFormat("yyyy-MM-dd 00:00:00");
        String date = formatter.format(new Date()); //当天23.59.59
        // dt becomes the end of today in the server's default time zone: the text is parsed with
        // real time fields, since the literal time of formatter would parse back as midnight.
        Date dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date, new ParsePosition(0));
        Calendar nowTime = Calendar.getInstance();//设置日历时间为当前时间
        nowTime.setTime(dt);//设置日历时间为参数date时间
        // Example with days 7: the end is 23:59:59 today, this step moves it to 23:59:59 seven
        // days earlier, and the next two lines cut it to midnight of that day, so the window spans
        // eight calendar days.
        nowTime.add(Calendar.DAY_OF_MONTH, -days);//日期减去 days 天
        String beforeDayDate = formatterBeforeDay.format(nowTime.getTime());
        // Parsing with the literal-time pattern yields midnight, because the literal 00:00:00 sets
        // no time fields.
        Date beforeDayDt = formatterBeforeDay.parse(beforeDayDate, new ParsePosition(0));

        AdminEntry admin = this.getAdmin();
        Query shopQuery ;
        // A null or empty shopName selects every shop of the admin's channel; any other name must
        // match exactly.
        if (shopName != null && !shopName.isEmpty()) {
            shopQuery = new Query(Criteria.where("channelId").is(admin.getChannelId()).and("shopName").is(shopName));
        } else {
            shopQuery = new Query(Criteria.where("channelId").is(admin.getChannelId()));
        }
         //按渠道id和店铺名 查询店铺列表
        List<ShopEntry>shopEntryList = mongoTemplate.find(shopQuery, ShopEntry.class);
        List<GoodsTopReportEntry> goodsTopReportEntryList =new ArrayList<>();
        // Goods are loaded once for all shops and are not limited to this channel; they are
        // matched to order items by spuCode alone.
        Query goodsQuery = new Query(Criteria.where("shopId").exists(true));
         List<GoodsEntry> goodsEntryList = mongoTemplate.find(goodsQuery, GoodsEntry.class);
        for (ShopEntry entry : shopEntryList) {
            // One query per shop, and the date window is not part of it: all of the shop's paid
            // orders are loaded and filtered in memory below, with both bounds inclusive.
            Query orderQuery = new Query(Criteria.where("shopId").is(entry.getShopId()).and("payStatus").is("PAID"));
            List<OrderEntry> orderEntryList = mongoTemplate.find(orderQuery, OrderEntry.class);
            for (OrderEntry orderEntry : orderEntryList) {
                if (orderEntry.getCreated().getTime() >= beforeDayDt.getTime()
                        && orderEntry.getCreated().getTime() <= dt.getTime()) {
                    List<OrderItem> orderItemEntries = orderEntry.getOrderItems();
                    for (OrderItem orderItem : orderItemEntries) {
                        GoodsTopReportEntry goodsTopReportEntry =new GoodsTopReportEntry();
                        goodsTopReportEntry.setSpuCode(orderItem.getSpuCode());
                        goodsTopReportEntry.setAmount(orderItem.getAmount());
                        goodsTopReportEntry.setQuantity(orderItem.getQuantity());
                            // The whole goods list is scanned for each item; when several goods
                            // share a spuCode the last one wins, and with no match photo and name
                            // are not set.
                            for (GoodsEntry goodsEntry : goodsEntryList) {
                                if (orderItem.getSpuCode().equals(goodsEntry.getSpuCode())) {
                                    goodsTopReportEntry.setPhoto(goodsEntry.getCover());
                                    goodsTopReportEntry.setGoodsName(goodsEntry.getName());
                                }
                             }
                        goodsTopReportEntryList.add(goodsTopReportEntry);
                    }
                }
            }
        }
        // Merging scans the merged list, so each key appears there once and the first row for a
        // key absorbs later ones; a null name joins as the text null. Example: rows of one spu
        // with amounts 10 and 15 and quantities 1 and 2 become one row with 25 and 3.
        List<GoodsTopReportEntry> goodsList = new ArrayList<>();
        for (GoodsTopReportEntry goodsTopReportEntry : goodsTopReportEntryList) {
            boolean isRepeat = false;
            String itemKey = goodsTopReportEntry.getGoodsName() + ',' + goodsTopReportEntry.getSpuCode();
            for (GoodsTopReportEntry mergedGoods : goodsList) {
                String mergedKey = mergedGoods.getGoodsName() + ',' + mergedGoods.getSpuCode();
                if (itemKey.equals(mergedKey)) {
                    BigDecimal amountSum = mergedGoods.getAmount();
                    Integer quantitySum = mergedGoods.getQuantity();
                    amountSum = amountSum.add(goodsTopReportEntry.getAmount());
                    quantitySum = quantitySum + goodsTopReportEntry.getQuantity();
                    mergedGoods.setAmount(amountSum);
                    mergedGoods.setQuantity(quantitySum);
                    isRepeat = true;
                }
            }
            if (isRepeat == false) {
                goodsList.add(goodsTopReportEntry);
            }
        }
            if (!goodsList.isEmpty()) {
                // Collections.sort is stable, so goods with equal amounts keep the order in which
                // they were first met, shop by shop.
                Collections.sort(goodsList, new Comparator<GoodsTopReportEntry>() {
                    @Override
                    public int compare(GoodsTopReportEntry o1, GoodsTopReportEntry o2) {
                        return o2.getAmount().compareTo(o1.getAmount());
                    }
                });
            }

         // Levels start at 1 and are set on the full list before truncation, so tied amounts still
         // get distinct levels.
         Integer index = 0;
         while(index<goodsList.size()){
             goodsList.get(index).setLevel(index+1);
             index++;
         }
         // subList returns a view backed by goodsList; a top of zero gives an empty ranking and a
         // negative top makes subList throw IndexOutOfBoundsException.
         if(goodsList.size()>top)goodsList=goodsList.subList(0,top);


        Map map = new HashMap();
        map.put("goodsList", goodsList);
        // The matched shops go back with the ranking even when no goods qualified.
        map.put("shopEntryList", shopEntryList);

        return map;
    }

}
