/*
 * Checks payments and shipping on orders from the TradeTest fixtures. A user or shop payment
 * settles the order's full amount at once, marks the order PAID and raises the user's purchase
 * count. A channel-side payment is entered by hand with its own amount and stays WAIT. A shipment
 * takes stock out of the warehouse and moves the order to SHIPPED, and only the order's own user,
 * naming the matching order, moves it to RECEIVED. The order(String) helper reads an order back
 * through the shop side, while the inherited order(int) creates one.
 */
package com.yn.channel.web.controller;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSONObject;
import com.yn.channel.query.repository.UserEntryRepository;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;

/**
 * Payments and shipping: a paid payment moves its order and its user on, shipping and
 * receiving move the order's shipping status.
 */
public class PaymentShippingControllerTest extends TradeTest {

    /**
     * Read directly so the test can check the purchase count, which is not shown over HTTP.
     */
    @Autowired
    UserEntryRepository userEntryRepository;

    private JSONObject order(String id) {
        return send(HttpMethod.GET, "/channel/shop/order/one?id=" + id, null, shopAdmin);
    }

    @Test
    public void userPaysItsOrderOnceForTheOrdersAmount() {
        String orderId = order(2);
        // An order of 2 units, 25 in all; the payment takes that amount and is SUCC straight away.
        String id = post("/channel/user/payment/create", new JSONObject().fluentPut("orderId", orderId).fluentPut("payMethod", "WX"), user);
        JSONObject payment = send(HttpMethod.GET, "/channel/user/payment/one?id=" + id, null, user);
        assertThat(payment.getString("status")).isEqualTo("SUCC");
        assertThat(payment.getBigDecimal("amount")).isEqualByComparingTo("25");
        assertThat(payment.getString("payerId")).isEqualTo(userId);
        assertThat(order(orderId).getString("payStatus")).isEqualTo("PAID");
        // The user's purchase count is 1 after this single paid order.
        assertThat(userEntryRepository.findOne(userId).getPurchaseTimes()).isEqualTo(1);

        // Paying the same order again is refused with code 205002.
        assertThat(send(HttpMethod.POST, "/channel/user/payment/create", new JSONObject().fluentPut("orderId", orderId), user)
                .getString("code")).isEqualTo("205002");
        // order(1) first creates a new order for the fixture user; another user of the same shop
        // paying it is refused with code 205001.
        assertThat(send(HttpMethod.POST, "/channel/user/payment/create", new JSONObject().fluentPut("orderId", order(1)), user(userId + "-other", shop))
                .getString("code")).isEqualTo("205001");
        assertThat(send(HttpMethod.POST, "/channel/user/payment/create", new JSONObject(), user).getString("error")).contains("orderId");
        // An unknown order id answers 404.
        assertThat(call(HttpMethod.POST, "/channel/user/payment/create", new JSONObject().fluentPut("orderId", "none"), user)
                .getStatusCodeValue()).isEqualTo(404);
    }

    @Test
    public void shopPaysAUsersOrderButNotAnOfflineOne() {
        // When the shop pays a user's order, the payer recorded is the shop id.
        String id = post("/channel/shop/payment/create", new JSONObject().fluentPut("orderId", order(1)), shopAdmin);
        assertThat(send(HttpMethod.GET, "/channel/shop/payment/one?id=" + id, null, shopAdmin).getString("payerId")).isEqualTo(shop);

        JSONObject item = new JSONObject().fluentPut("goodsId", goodsId).fluentPut("barcode", barcode).fluentPut("quantity", 1).fluentPut("price", 9);
        // A shop-created order is offline, and paying it is refused with code 205003.
        String offline = post("/channel/shop/order/create", new JSONObject().fluentPut("orderItems", new Object[] {item}), shopAdmin);
        assertThat(send(HttpMethod.POST, "/channel/shop/payment/create", new JSONObject().fluentPut("orderId", offline), shopAdmin)
                .getString("code")).isEqualTo("205003");
    }

    @Test
    public void channelSideCreatesUpdatesAndRemovesPayments() {
        String url = "/channel/channel/payment";
        // The channel side takes any order id and a given amount of 8. The payment is left WAIT
        // instead of SUCC.
        String id = post(url + "/create", new JSONObject().fluentPut("orderId", "o-1").fluentPut("amount", 8), admin);
        call(HttpMethod.PUT, url + "/update", new JSONObject().fluentPut("id", id).fluentPut("remark", "cash"), admin);
        JSONObject payment = send(HttpMethod.GET, url + "/one?id=" + id, null, admin);
        assertThat(payment.getString("remark")).isEqualTo("cash");
        assertThat(payment.getString("status")).isEqualTo("WAIT");
        assertThat(payment.getBigDecimal("amount")).isEqualByComparingTo("8");
        call(HttpMethod.DELETE, url + "/remove", new JSONObject().fluentPut("id", id), admin);
        assertThat(call(HttpMethod.GET, url + "/one?id=" + id, null, admin).getBody()).isNull();
        // A channel payment without amount gives an error text naming it.
        assertThat(send(HttpMethod.POST, url + "/create", new JSONObject().fluentPut("orderId", "o-1"), admin).getString("error")).contains("amount");
    }

    @Test
    public void shopShipsAnOrderFromItsWarehouseAndTheUserReceivesIt() {
        String orderId = order(2);
        JSONObject item = new JSONObject().fluentPut("barcode", barcode).fluentPut("spuCode", spuCode).fluentPut("quantity", 2);
        String id = post("/channel/shop/shipping/create", new JSONObject().fluentPut("orderId", orderId)
                .fluentPut("shippingItems", new Object[] {item}), shopAdmin);
        assertThat(order(orderId).getString("shippingStatus")).isEqualTo("SHIPPED");
        // Shipping takes stock out of the warehouse after the reservation that placing the order
        // made.
        assertThat(warehouseEvents()).containsExactly("WarehouseCreatedEvent", "WarehouseInputtedEvent", "WarehouseReservedEvent", "WarehouseOutputtedEvent");
        JSONObject shipping = send(HttpMethod.GET, "/channel/user/shipping/one?id=" + id, null, user);
        assertThat(shipping.getString("warehouseId")).isEqualTo(warehouseId);
        // The shipment records the order's sn, read back from the order.
        assertThat(shipping.getString("orderSn")).isEqualTo(order(orderId).getString("sn"));

        call(HttpMethod.PUT, "/channel/shop/shipping/update", new JSONObject().fluentPut("id", id).fluentPut("trackingNo", "SF1"), shopAdmin);
        assertThat(send(HttpMethod.GET, "/channel/shop/shipping/one?id=" + id, null, shopAdmin).getString("trackingNo")).isEqualTo("SF1");
        // A different user of the same shop cannot confirm receipt; the status stays SHIPPED.
        call(HttpMethod.PUT, "/channel/user/shipping/received", new JSONObject().fluentPut("orderId", orderId).fluentPut("shippingId", id), user(userId + "-other", shop));
        assertThat(order(orderId).getString("shippingStatus")).isEqualTo("SHIPPED");
        call(HttpMethod.PUT, "/channel/user/shipping/received", new JSONObject().fluentPut("orderId", orderId).fluentPut("shippingId", id), user);
        assertThat(order(orderId).getString("shippingStatus")).isEqualTo("RECEIVED");

        call(HttpMethod.DELETE, "/channel/shop/shipping/remove", new JSONObject().fluentPut("id", id), shopAdmin);
        assertThat(call(HttpMethod.GET, "/channel/shop/shipping/one?id=" + id, null, shopAdmin).getBody()).isNull();
    }

    @Test
    public void aShipmentIsReceivedOnlyWithItsOwnOrder() {
        JSONObject item = new JSONObject().fluentPut("barcode", barcode).fluentPut("spuCode", spuCode).fluentPut("quantity", 1);
        String orderId = order(1);
        String id = post("/channel/shop/shipping/create", new JSONObject().fluentPut("orderId", orderId).fluentPut("shippingItems", new Object[] {item}), shopAdmin);
        // Receipt is claimed with a new order's id instead of the shipped one, so it must not
        // count.
        call(HttpMethod.PUT, "/channel/user/shipping/received", new JSONObject().fluentPut("orderId", order(1)).fluentPut("shippingId", id), user);
        // fluentPut changes item itself, so the same object now also carries goodsId and price for
        // the offline order.
        JSONObject offline = new JSONObject().fluentPut("orderItems", new Object[] {item.fluentPut("goodsId", goodsId).fluentPut("price", 9)});
        // A shop-side receipt naming an offline order with this shipment must not count either.
        call(HttpMethod.PUT, "/channel/shop/shipping/received", new JSONObject().fluentPut("orderId", post("/channel/shop/order/create", offline, shopAdmin))
                .fluentPut("shippingId", id), shopAdmin);
        assertThat(order(orderId).getString("shippingStatus")).isEqualTo("SHIPPED");
    }

    @Test
    public void shippingRefusesAShopWithoutWarehouseAndNoItems() {
        // A shipment with no items gives an error text naming shippingItems.
        assertThat(send(HttpMethod.POST, "/channel/shop/shipping/create", new JSONObject().fluentPut("orderId", "o"), shopAdmin)
                .getString("error")).contains("shippingItems");
        JSONObject item = new JSONObject().fluentPut("barcode", barcode).fluentPut("quantity", 1);
        // Under a shop other than shopAdmin's, shipping is refused with code 204003, which the
        // test name ties to a shop with no warehouse.
        assertThat(send(HttpMethod.POST, "/channel/shop/shipping/create", new JSONObject().fluentPut("orderId", "o")
                .fluentPut("shippingItems", new Object[] {item}), channelAdmin(channelId, shop(channelId))).getString("code")).isEqualTo("204003");
    }
}
