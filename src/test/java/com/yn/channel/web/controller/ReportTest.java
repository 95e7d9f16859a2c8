/*
 * Report endpoint tests built on the trade fixtures of `TradeTest`. `shop` is overridden so the
 * trade shop gets a unique name and a mall. Before each test, `orders` places and pays orders,
 * then moves one order's `created` date back a day directly in MongoDB. This lets date-windowed
 * reports split the paid total of 75 into 25 today and 50 yesterday. The tests compare the report
 * answers with these sums, and `column` pulls one field out of each report row so a row can be
 * found by id.
 */
package com.yn.channel.web.controller;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.yn.channel.query.entry.OrderEntry;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang3.time.DateUtils;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;

/**
 * Reports over the trade shop's orders of 12.5 a piece: 2 paid today (25), 4 paid yesterday (50)
 * and 1 unpaid (12.5); the shop is named and has a mall, a second shop of the channel has none.
 */
public class ReportTest extends TradeTest {

    /**
     * Used to backdate orders in the database, since the API gives no way to set an order's
     * creation time.
     */
    @Autowired
    MongoTemplate mongoTemplate;

    /**
     * Random per test instance, so reports filtered or keyed by shop name only match this test's
     * shop.
     */
    private final String shopName = "shop-" + UUID.randomUUID();

    /**
     * Set one day before the test instance is made. It is used both to backdate the order and to
     * build the expected "MM/dd" day label.
     */
    private final Date yesterday = new Date(System.currentTimeMillis() - DateUtils.MILLIS_PER_DAY);

    /** A shop of the channel without a mall */
    private String other;

    /** The trade shop is made through the channel's shop endpoints */
    @Override
    protected void shop(JSONObject body) {
        // The body comes from `TradeTest`, and only the name is added here. The returned id is
        // used just for the mall update that follows.
        String id = post("/channel/channel/shop/create", body.fluentPut("shopName", shopName), admin);
        // The shop top report later gives the shop's address as area followed by address, "昆明东风路".
        call(HttpMethod.PUT, "/channel/channel/shop/mall/update", new JSONObject().fluentPut("shopId", id)
                .fluentPut("area", "昆明").fluentPut("address", "东风路"), admin);
    }

    @Before
    public void orders() {
        // Channel goods with the trade `spuCode`, named "Shirt"; the goods top report shows this
        // name.
        post("/channel/channel/goods/create", new JSONObject().fluentPut("spuCode", spuCode).fluentPut("name", "Shirt"), admin);
        // The second shop of the channel has no mall and no orders. The last balance check uses
        // it.
        other = post("/channel/channel/shop/create", new JSONObject().fluentPut("shopName", "other"), admin);
        // Two pieces at 12.5 each, paid today: 25.
        pay(order(2));
        // Four pieces, 50, paid and then moved to yesterday by the update below.
        String old = order(4);
        pay(old);
        // Left unpaid, so reports over paid orders show 2 purchases and 75 rather than 3 and 87.5.
        order(1);
        // Sets `created` on the first `OrderEntry` with this id, which moves the four-piece order
        // into yesterday's slot of the date-windowed reports.
        mongoTemplate.updateFirst(new Query(Criteria.where("id").is(old)), new Update().set("created", yesterday), OrderEntry.class);
    }

    private void pay(String orderId) {
        post("/channel/user/payment/create", new JSONObject().fluentPut("orderId", orderId).fluentPut("payMethod", "WX"), user);
    }

    /** The values of key in the rows of a report */
    private List<Object> column(JSONArray rows, String key) {
        // Keeps row order, so `indexOf` on the result is the index of the matching row. A row
        // without the key gives null.
        return rows.stream().map(row -> ((Map<?, ?>) row).get(key)).collect(Collectors.toList());
    }

    private JSONArray inventory() {
        // The inventory report is a bare JSON array, so it is parsed from the raw body rather than
        // read as an object.
        return JSONArray.parseArray(call(HttpMethod.GET, "/channel/report/shop/inventory", null, admin).getBody());
    }

    private JSONObject report(String url, HttpHeaders headers) {
        return send(HttpMethod.GET, "/channel/report/" + url, null, headers);
    }

    @Test
    public void channelUserReportsRankTheUsersByTheirPaidOrders() {
        // `top=100000` keeps this user in the ranking however many users other tests have left. It
        // counts 2 purchases: the two paid orders, without the unpaid one. With `start` set to
        // today only today's order counts, giving 1.
        JSONArray counts = JSONArray.parseArray(call(HttpMethod.GET, "/channel/report/user/order/count?top=100000", null, admin).getBody());
        assertThat(counts.getJSONObject(column(counts, "id").indexOf(userId)).getIntValue("purchaseTimes")).isEqualTo(2);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        JSONArray todays = JSONArray.parseArray(call(HttpMethod.GET, "/channel/report/user/order/count?top=100000&start=" + today, null, admin).getBody());
        assertThat(todays.getJSONObject(column(todays, "id").indexOf(userId)).getIntValue("purchaseTimes")).isEqualTo(1);
        // The user's orders are not of type OFFLINE, so the user's id is missing from that
        // ranking.
        assertThat(call(HttpMethod.GET, "/channel/report/user/order/count?top=100000&type=OFFLINE", null, admin).getBody()).doesNotContain(userId);
        assertThat(JSONArray.parseArray(call(HttpMethod.GET, "/channel/report/user/order/count?top=1", null, admin).getBody())).hasSize(1);

        // Besides the `report` rows, the answer maps user ids to strings; for this user the string
        // starts with "139".
        JSONObject amount = report("user/order/amount?top=100000", admin);
        assertThat(amount.getString(userId)).startsWith("139");
        JSONArray amounts = amount.getJSONArray("report");
        // 25 + 50 = 75 from the two paid orders; the unpaid 12.5 is not in the sum.
        assertThat(amounts.getJSONObject(column(amounts, "_id").indexOf(userId)).getBigDecimal("saleAmount")).isEqualByComparingTo("75");
        // An empty `top` is refused with the parameter error message.
        assertThat(report("user/order/amount?top=", admin).getString("message")).isEqualTo("非法的参数");
    }

    @Test
    public void goodsMemberAndShopTopsRankThePaidOrdersOfTheirWindow() {
        // Over the default window the single goods row sums both paid orders: amount 75 and
        // quantity 2 + 4 = 6, ranked at level 1. With `days=0` and the shop name, only today's two
        // pieces remain, and the shop list holds the one named shop.
        JSONArray goods = report("goodsTop/goodsTopReport", admin).getJSONArray("goodsList");
        assertThat(goods).hasSize(1);
        assertThat(goods.getJSONObject(0).getString("goodsName")).isEqualTo("Shirt");
        assertThat(goods.getJSONObject(0).getBigDecimal("amount")).isEqualByComparingTo("75");
        assertThat(goods.getJSONObject(0).getIntValue("quantity")).isEqualTo(6);
        assertThat(goods.getJSONObject(0).getIntValue("level")).isEqualTo(1);
        JSONObject today = report("goodsTop/goodsTopReport?days=0&shopName=" + shopName, admin);
        assertThat(today.getJSONArray("goodsList").getJSONObject(0).getIntValue("quantity")).isEqualTo(2);
        assertThat(today.getJSONArray("shopEntryList")).hasSize(1);

        // the member window ends at midnight today: only yesterday's order counts
        JSONArray members = report("memberTop/memberTopReport", admin).getJSONArray("memberList");
        // One member, the test user, with only yesterday's 50.
        assertThat(members).hasSize(1);
        assertThat(members.getJSONObject(0).getString("userId")).isEqualTo(userId);
        assertThat(members.getJSONObject(0).getBigDecimal("amount")).isEqualByComparingTo("50");

        // The only shop with paid orders in the window is this one, with 75 from both paid orders.
        JSONArray shops = report("shopTop/shopTopReport", admin).getJSONArray("shopTopReportEntryList");
        assertThat(shops).hasSize(1);
        assertThat(shops.getJSONObject(0).getString("shopName")).isEqualTo(shopName);
        assertThat(shops.getJSONObject(0).getString("address")).isEqualTo("昆明东风路");
        assertThat(shops.getJSONObject(0).getBigDecimal("amount")).isEqualByComparingTo("75");

        // Without login headers the report is refused with code 201001.
        assertThat(report("goodsTop/goodsTopReport", new HttpHeaders()).getString("code")).isEqualTo("201001");
    }

    @Test
    public void goodsTopNamesTheShopsGoodsWithoutTheChannelsGoods() {
        JSONArray all = get("/channel/channel/goods/list?spuCode=" + spuCode, admin);
        // Picks the channel's goods, the entry with a null `shopId`, among the goods with this
        // `spuCode`. `get()` throws if there is none. After it is removed, the report still names
        // the goods "Shirt".
        String channelGoods = all.stream().map(goods -> (JSONObject) goods).filter(goods -> goods.getString("shopId") == null).findFirst().get().getString("id");
        call(HttpMethod.DELETE, "/channel/channel/goods/remove", body("id", channelGoods), admin);
        JSONArray goods = report("goodsTop/goodsTopReport", admin).getJSONArray("goodsList");
        assertThat(goods.getJSONObject(0).getString("goodsName")).isEqualTo("Shirt");
    }

    @Test
    public void salesAmountAndQuantityReportTheDaysBeforeToday() {
        // By default the report lists 7 days ending yesterday, so index 6 is yesterday and holds
        // its 50. The average 50 / 7 = 7.142… is shown as 7.14. `perPrice` is 50, since the one
        // paid order in the window carries 50 and today's order is outside it.
        String day = new SimpleDateFormat("MM/dd").format(yesterday);
        JSONObject amount = report("salesAmount/salesAmountReport", admin);
        JSONArray days = amount.getJSONArray("salesEndList");
        assertThat(days).hasSize(7);
        assertThat(days.getJSONObject(6).getString("saleDate")).isEqualTo(day);
        assertThat(days.getJSONObject(6).getBigDecimal("saleAmout")).isEqualByComparingTo("50");
        JSONObject total = amount.getJSONObject("salesAmountReportEntry");
        assertThat(total.getBigDecimal("saleAmout")).isEqualByComparingTo("50");
        assertThat(total.getBigDecimal("avgSaleAmout")).isEqualByComparingTo("7.14");
        assertThat(total.getBigDecimal("perPrice")).isEqualByComparingTo("50");
        JSONArray weeks = report("salesAmount/salesAmountReport?days=30", admin).getJSONArray("salesEndList");
        // With 30 days the answer has four slots, and only the last, which holds yesterday, has
        // 50.
        assertThat(column(weeks, "saleAmout")).containsExactly(0, 0, 0, 50.0);

        JSONObject quantity = report("salesQuantity/salesQuantityReport?days=90", admin);
        // With 90 days there are three slots, the last holding yesterday's 4 pieces. The average 4
        // / 90 = 0.044… is shown as 0.04.
        assertThat(column(quantity.getJSONArray("salesEndList"), "saleQuantity")).containsExactly(0, 0, 4);
        assertThat(quantity.getJSONObject("salesQuantityReportEntry").getDoubleValue("avgQuantity")).isEqualTo(0.04);
    }

    @Test
    public void salesReportsLeaveOutOrdersOfEarlierYearsAndTheirBuyers() {
        // Replaces the test's user with a new one of the trade shop, so `order` and `pay` below
        // act for a buyer with no other orders. The mobile number varies with `System.nanoTime()`.
        user = user(post("/channel/channel/user/create", new JSONObject().fluentPut("mobile", "139" + (System.nanoTime() % 100000000))
                .fluentPut("password", "pw"), admin), shop);
        String lastYear = order(2);
        pay(lastYear);
        // Moves the new paid order to one year before yesterday. The reports below must still show
        // only yesterday's 50, a per-order price of 50 and 4 pieces, so neither that order nor its
        // buyer counts.
        mongoTemplate.updateFirst(new Query(Criteria.where("id").is(lastYear)), new Update().set("created", DateUtils.addYears(yesterday, -1)), OrderEntry.class);
        JSONObject amount = report("salesAmount/salesAmountReport", admin);
        assertThat(amount.getJSONArray("salesEndList").getJSONObject(6).getBigDecimal("saleAmout")).isEqualByComparingTo("50");
        assertThat(amount.getJSONObject("salesAmountReportEntry").getBigDecimal("perPrice")).isEqualByComparingTo("50");
        JSONArray quantities = report("salesQuantity/salesQuantityReport", admin).getJSONArray("salesEndList");
        assertThat(quantities.getJSONObject(6).getIntValue("saleQuantity")).isEqualTo(4);
    }

    @Test
    public void shopInventoryAnswersTopRows() {
        // Two warehouses are created, so `top=1` must cut the answer down to one row.
        for (int i = 0; i < 2; i++) {
            post(WAREHOUSE + "/create", body("name", "main", "description", "main-主仓"), admin);
        }
        assertThat(JSONArray.parseArray(call(HttpMethod.GET, "/channel/report/shop/inventory?top=1", null, admin).getBody())).hasSize(1);
    }

    @Test
    public void shopReportsSumTheTenantsOrdersAndMainWarehousesAndTheBalanceTakesThePaidTotal() {
        // `saleCount` is 6, the pieces of the two paid orders, and the amount is 75. Both answers
        // also map the shop id to the shop's name.
        JSONObject count = report("shop/sale/count?top=100000", admin);
        assertThat(count.getString(shop)).isEqualTo(shopName);
        JSONArray counts = count.getJSONArray("report");
        assertThat(counts.getJSONObject(column(counts, "_id").indexOf(shop)).getIntValue("saleCount")).isEqualTo(6);
        JSONObject amount = report("shop/sale/amount?top=100000", admin);
        assertThat(amount.getString(shop)).isEqualTo(shopName);
        JSONArray amounts = amount.getJSONArray("report");
        assertThat(amounts.getJSONObject(column(amounts, "_id").indexOf(shop)).getBigDecimal("saleAmount")).isEqualByComparingTo("75");
        assertThat(report("shop/sale/amount?top=", admin).getString("message")).isEqualTo("非法的参数");

        // renaming a shop makes its warehouse a main one; topped up beyond the tenant's largest so it ranks first
        int largest = inventory().isEmpty() ? 0 : inventory().getJSONObject(0).getIntValue("inventory");
        call(HttpMethod.PUT, "/channel/channel/shop/update", new JSONObject().fluentPut("id", shop).fluentPut("warehouseId", warehouseId)
                .fluentPut("shopName", "renamed"), admin);
        stock(largest + 1);
        JSONArray inventory = inventory();
        // At most five rows come back by default.
        assertThat(inventory.size()).isLessThanOrEqualTo(5);
        assertThat(inventory.getJSONObject(0).getString("shopId")).isEqualTo(shop);
        assertThat(inventory.getJSONObject(0).getString("shopName")).isEqualTo("renamed");
        assertThat(inventory.getJSONObject(0).getIntValue("inventory")).isEqualTo(10 - 7 + largest + 1);

        // For the shop's own admin and `days=0`, the statement rows are the two paid orders, 25
        // and 50, and the balance is their total, 75. The second shop, which has no orders, gets
        // an empty answer.
        JSONObject all = report("shopBalance/shopBalanceReport?days=0", shopAdmin);
        assertThat(column(all.getJSONArray("statementReportList"), "amount")).containsExactlyInAnyOrder(25.0, 50.0);
        assertThat(report("shopBalance/shopBalanceReport?days=0", shopAdmin).getJSONObject("shopEntry").getBigDecimal("balance"))
                .isEqualByComparingTo("75");
        assertThat(report("shopBalance/shopBalanceReport?days=1", channelAdmin(channelId, other))).isNull();
    }
}
