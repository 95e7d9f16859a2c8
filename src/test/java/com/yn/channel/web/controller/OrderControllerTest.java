/*
 * Checks orders placed from the user, shop and channel sides against the goods, stock and cart
 * fixtures inherited from TradeTest. A user order takes the goods' current price, which the
 * asserted totals put at 12.5 per unit. A shop order takes the price given in its items and can
 * add freight. Status changes are limited to the order's own user or shop, and the warehouse
 * events show the reservation that a user order makes and cancels. Error cases are recognised by
 * the code or error text in the response body.
 */
package com.yn.channel.web.controller;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.springframework.http.HttpMethod;

/**
 * Orders from the user, shop and channel sides.
 */
public class OrderControllerTest extends TradeTest {

    private static final String USER = "/channel/user/order";

    private static final String SHOP = "/channel/shop/order";

    @Test
    public void userOrderFromGoodsTakesTheCurrentPriceAndIsReadWithItsGoodsAndCancelled() {
        // Three units at 12.5 each give the 37.5 asserted for both the order and its only item.
        String id = order(3);
        JSONObject order = send(HttpMethod.GET, USER + "/one?id=" + id, null, user);
        assertThat(order.getBigDecimal("amount")).isEqualByComparingTo("37.5");
        assertThat(order.getJSONArray("orderItems").getJSONObject(0).getBigDecimal("amount")).isEqualByComparingTo("37.5");
        assertThat(order.getString("payStatus")).isEqualTo("UNPAID");
        assertThat(order.getString("shippingStatus")).isEqualTo("UNSHIPPED");
        assertThat(order.getString("status")).isEqualTo("NORMAL");
        assertThat(order.getString("warehouseId")).isEqualTo(warehouseId);

        // orderGoods returns the order with snapshots of the SPU and SKU as they were when
        // ordered.
        JSONObject goods = send(HttpMethod.GET, USER + "/orderGoods/one?id=" + id, null, user).getJSONArray("orderItems").getJSONObject(0);
        assertThat(goods.getJSONObject("spuSnapshot").getString("name")).isEqualTo("Shirt");
        assertThat(goods.getJSONArray("orderSkuItems").getJSONObject(0).getJSONObject("skuSnapshot").getString("barcode")).isEqualTo(barcode);
        assertThat(send(HttpMethod.GET, USER + "/orderGoods/page", null, user).getJSONArray("content")).hasSize(1);

        call(HttpMethod.PUT, USER + "/change_status", new JSONObject().fluentPut("id", id).fluentPut("status", "CANCELLED"), user);
        assertThat(send(HttpMethod.GET, USER + "/one?id=" + id, null, user).getString("status")).isEqualTo("CANCELLED");
        // Placing the order reserved stock in the warehouse, and cancelling it added a
        // reservation-cancel event after the fixture's create and input events.
        assertThat(warehouseEvents()).containsExactly("WarehouseCreatedEvent", "WarehouseInputtedEvent", "WarehouseReservedEvent", "WarehouseReservationCancelEvent");
    }

    @Test
    public void onlyTheOrdersUserOrShopChangesItsStatusAndAnUnknownOrderReadsAsNone() {
        String id = order(2);
        JSONObject cancel = new JSONObject().fluentPut("id", id).fluentPut("status", "CANCELLED");
        // Another user in the same shop gets 404 when changing this order's status.
        assertThat(call(HttpMethod.PUT, USER + "/change_status", cancel, user(userId + "-other", shop)).getStatusCodeValue()).isEqualTo(404);
        // A channel admin whose shop is the one shop(channelId) gives also gets 404, and the
        // status stays NORMAL.
        assertThat(call(HttpMethod.PUT, SHOP + "/change_status", cancel, channelAdmin(channelId, shop(channelId))).getStatusCodeValue()).isEqualTo(404);
        assertThat(send(HttpMethod.GET, USER + "/one?id=" + id, null, user).getString("status")).isEqualTo("NORMAL");
        // An unknown order id on orderGoods/one answers 200, not 404.
        assertThat(call(HttpMethod.GET, SHOP + "/orderGoods/one?id=none", null, shopAdmin).getStatusCodeValue()).isEqualTo(200);
    }

    @Test
    public void userOrderIsListedInTheChannelOfItsShop() {
        String id = order(2);
        assertThat(send(HttpMethod.GET, "/channel/channel/order/page?id=" + id, null, admin).getJSONArray("content")).hasSize(1);
    }

    @Test
    public void userOrderRefusesMoreThanTheStockGoodsNotOnSaleAndAMissingQuantity() {
        // 11 units are refused with code 203003, while 2 or 3 units succeed in the other tests.
        assertThat(send(HttpMethod.POST, USER + "/create", new JSONObject().fluentPut("goodsId", goodsId).fluentPut("barcode", barcode)
                .fluentPut("quantity", 11), user).getString("code")).isEqualTo("203003");
        // A goods id that does not exist is refused with code 203009.
        assertThat(send(HttpMethod.POST, USER + "/create", new JSONObject().fluentPut("goodsId", "none").fluentPut("barcode", barcode)
                .fluentPut("quantity", 1), user).getString("code")).isEqualTo("203009");
        assertThat(send(HttpMethod.POST, USER + "/create", new JSONObject().fluentPut("goodsId", goodsId).fluentPut("barcode", barcode),
                user).getString("error")).contains("quantity");
        // Creating from an empty cart answers 404.
        assertThat(call(HttpMethod.POST, USER + "/create_from_cart", new JSONObject(), user).getStatusCodeValue()).isEqualTo(404);
    }

    @Test
    public void userOrderFromCartTakesTheCheckedItemsAndEmptiesTheCart() {
        // Two units in the cart become an order of 2 × 12.5 = 25.
        call(HttpMethod.PUT, "/channel/user/cart/add_item", new JSONObject().fluentPut("goodsId", goodsId).fluentPut("barcode", barcode)
                .fluentPut("quantity", 2), user);
        String id = post(USER + "/create_from_cart", new JSONObject().fluentPut("remark", "gift"), user);
        JSONObject order = send(HttpMethod.GET, USER + "/one?id=" + id, null, user);
        assertThat(order.getBigDecimal("amount")).isEqualByComparingTo("25");
        assertThat(order.getString("remark")).isEqualTo("gift");
        assertThat(order.getString("orderFrom")).isEqualTo("ORDER");
        // After the order is made, the cart's spuItemMap is empty.
        assertThat(send(HttpMethod.GET, "/channel/user/cart/my", null, user).getJSONObject("spuItemMap")).isEmpty();
    }

    @Test
    public void shopOrderForAMemberIsOfflineUpdatedReadFromTheChannelAndRemoved() {
        // A shop item carries its own price, so the order comes to 2 × 9 = 18 rather than the
        // goods' current price.
        JSONObject item = new JSONObject().fluentPut("goodsId", goodsId).fluentPut("barcode", barcode).fluentPut("quantity", 2).fluentPut("price", 9);
        String id = post(SHOP + "/create", new JSONObject().fluentPut("orderItems", new Object[] {item}).fluentPut("memberInfo", "Li 139"), shopAdmin);
        JSONObject order = send(HttpMethod.GET, SHOP + "/one?id=" + id, null, shopAdmin);
        assertThat(order.getString("type")).isEqualTo("OFFLINE");
        assertThat(order.getString("orderFrom")).isEqualTo("CUSTOM");
        assertThat(order.getBigDecimal("amount")).isEqualByComparingTo("18");

        // Adding freight 5 raises the amount to 18 + 5 = 23.
        call(HttpMethod.PUT, SHOP + "/update", new JSONObject().fluentPut("id", id).fluentPut("freight", 5).fluentPut("description", "by post"), shopAdmin);
        order = send(HttpMethod.GET, SHOP + "/orderGoods/one?id=" + id, null, shopAdmin);
        assertThat(order.getBigDecimal("amount")).isEqualByComparingTo("23");
        assertThat(order.getString("memberInfo")).isEqualTo("Li 139");
        // The channel side reads the shop order with the description set by the update.
        assertThat(send(HttpMethod.GET, "/channel/channel/order/orderGoods/page?id=" + id, null, admin).getJSONArray("content")
                .getJSONObject(0).getString("description")).isEqualTo("by post");

        call(HttpMethod.PUT, SHOP + "/change_status", new JSONObject().fluentPut("id", id).fluentPut("status", "FINISHED"), shopAdmin);
        assertThat(send(HttpMethod.GET, "/channel/channel/order/one?id=" + id, null, admin).getString("status")).isEqualTo("FINISHED");
        call(HttpMethod.DELETE, SHOP + "/remove", new JSONObject().fluentPut("id", id), shopAdmin);
        // After removal the shop side reads the order as an empty body.
        assertThat(call(HttpMethod.GET, SHOP + "/one?id=" + id, null, shopAdmin).getBody()).isNull();
    }

    @Test
    public void shopOrderRefusesNoItemsAndMoreThanTheStock() {
        // A create with no items is refused with code 101003.
        assertThat(send(HttpMethod.POST, SHOP + "/create", new JSONObject(), shopAdmin).getString("code")).isEqualTo("101003");
        JSONObject item = new JSONObject().fluentPut("goodsId", goodsId).fluentPut("barcode", barcode).fluentPut("quantity", 20).fluentPut("price", 9);
        // 20 units are refused with the same code as a user order over the stock.
        assertThat(send(HttpMethod.POST, SHOP + "/create", new JSONObject().fluentPut("orderItems", new Object[] {item}), shopAdmin)
                .getString("code")).isEqualTo("203003");
        // change_status without a status gives an error text naming that field.
        assertThat(send(HttpMethod.PUT, SHOP + "/change_status", new JSONObject().fluentPut("id", "x"), shopAdmin).getString("error")).contains("status");
    }
}
