package com.yn.channel.web.controller;

import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.axonframework.eventsourcing.eventstore.EventStore;
import org.junit.Before;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;

/**
 * Base of the trade tests: a shop of a channel of its own, selling goods of one SKU (price 12.5, moq
 * 2) from its warehouse, which takes in 10 of it from the channel's main warehouse, and a user of that shop.
 */
public abstract class TradeTest extends CatalogueTest {

    protected static final String WAREHOUSE = "/channel/channel/warehouse";

    @Autowired
    EventStore eventStore;

    protected String shop;

    protected HttpHeaders shopAdmin;

    protected HttpHeaders user;

    protected String userId;

    protected String warehouseId;

    protected final String spuCode = "spu-" + UUID.randomUUID();

    protected final String barcode = spuCode + "-b";

    protected String goodsId;

    @Before
    public void trade() {
        post(WAREHOUSE + "/create", body("name", "渠道主仓"), admin);
        shop = "shop-" + UUID.randomUUID();
        warehouseId = post(WAREHOUSE + "/create", body("name", "shop", "shopId", shop), admin);
        shop(body("id", shop, "warehouseId", warehouseId));
        shopAdmin = channelAdmin(channelId, shop);
        for (HttpHeaders side : Arrays.asList(admin, shopAdmin)) {
            String url = side == admin ? "/channel/channel/" : "/channel/shop/";
            post(url + "sku/create", new JSONObject().fluentPut("barcode", barcode).fluentPut("spuCode", spuCode).fluentPut("name", "Red"), side);
            post(url + "spu/create", new JSONObject().fluentPut("code", spuCode).fluentPut("name", "Shirt"), side);
        }
        JSONObject goods = new JSONObject().fluentPut("spuCode", spuCode).fluentPut("name", "Shirt").fluentPut("onSale", true)
                .fluentPut("skuBarcodes", Arrays.asList(barcode))
                .fluentPut("skuCurrentPrice", new JSONObject().fluentPut(barcode, 12.5))
                .fluentPut("skuMoqs", new JSONObject().fluentPut(barcode, 2));
        goodsId = post("/channel/shop/goods/create", goods, shopAdmin);
        stock(10);

        String mobile = "139" + (System.nanoTime() % 100000000);
        userId = post("/channel/channel/user/create", new JSONObject().fluentPut("mobile", mobile).fluentPut("password", "pw"), admin);
        user = user(userId, shop);
    }

    /** The trade shop, made through the channel's shop endpoint from body */
    protected void shop(JSONObject body) {
        post("/channel/channel/shop/create", body.fluentPut("shopName", "shop-" + UUID.randomUUID()), admin);
    }

    /**
     * Puts quantity of the SKU into the shop's warehouse as a user would: into the channel's main
     * warehouse, distributed from there to the shop's, which takes the distribution's record in.
     */
    protected void stock(int quantity) {
        JSONObject inventories = body("inventories", Collections.singletonList(body("barcode", barcode, "spuCode", spuCode, "quantity", quantity)));
        call(HttpMethod.PUT, WAREHOUSE + "/input", inventories, admin);
        call(HttpMethod.PUT, WAREHOUSE + "/distribute", body("inventories", inventories.get("inventories"),
                "targetWarehouseIds", Collections.singletonList(warehouseId)), admin);
        String bn = this.<JSONObject>get(WAREHOUSE + "/outputRecordPage?type=OUTPUT_BY_DISTRIBUTE&sort=created,desc", admin)
                .getJSONArray("content").getJSONObject(0).getString("bn");
        call(HttpMethod.PUT, "/channel/shop/warehouse/inputWithRecord", inventories.fluentPut("bn", bn), shopAdmin);
    }

    protected JSONObject send(HttpMethod method, String url, Object body, HttpHeaders headers) {
        return exchange(method, url, body, headers, JSONObject.class).getBody();
    }

    /** Names of the events of the shop's warehouse, in their order */
    protected List<String> warehouseEvents() {
        return eventStore.readEvents(warehouseId).asStream().map(event -> event.getPayloadType().getSimpleName()).collect(Collectors.toList());
    }

    protected String order(int quantity) {
        return post("/channel/user/order/create", new JSONObject().fluentPut("goodsId", goodsId).fluentPut("barcode", barcode)
                .fluentPut("quantity", quantity), user);
    }
}
