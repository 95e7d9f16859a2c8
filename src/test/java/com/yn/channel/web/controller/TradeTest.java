package com.yn.channel.web.controller;

import com.alibaba.fastjson.JSONObject;
import com.yn.channel.infrastructure.gateway.MetaDataGateway;
import com.yn.channel.warehouse.api.command.WarehouseCreateCommand;
import com.yn.channel.warehouse.api.command.WarehouseInputCommand;
import com.yn.channel.warehouse.api.value.Inventory;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.axonframework.eventsourcing.eventstore.EventStore;
import org.axonframework.messaging.MetaData;
import org.junit.Before;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;

/**
 * Base of the trade tests: a shop of a channel of its own, selling goods of one SKU (price 12.5, moq
 * 2) from its warehouse, which takes in 10 of it, and a user of that shop.
 */
public abstract class TradeTest extends CatalogueTest {

    @Autowired
    EventStore eventStore;

    @Autowired
    MetaDataGateway metaDataGateway;

    protected String shop;

    protected HttpHeaders shopAdmin;

    protected HttpHeaders user;

    protected String userId;

    protected String warehouseId;

    protected final String spuCode = "spu-" + UUID.randomUUID();

    protected final String barcode = spuCode + "-b";

    protected String goodsId;

    @Before
    public void trade() throws InterruptedException {
        shop = shop(channelId);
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

        MetaData shopData = MetaData.with("tenantId", "yn").and("channelId", channelId).and("shopId", shop);
        WarehouseCreateCommand create = new WarehouseCreateCommand();
        create.setName("shop");
        create.setShopId(shop);
        warehouseId = metaDataGateway.sendAndWait(create, shopData);
        Inventory inventory = new Inventory();
        inventory.setBarcode(barcode);
        inventory.setSpuCode(spuCode);
        inventory.setQuantity(10);
        WarehouseInputCommand input = new WarehouseInputCommand();
        input.setId(warehouseId);
        input.setInventories(Collections.singleton(inventory));
        metaDataGateway.sendAndWait(input, shopData);

        String mobile = "139" + (System.nanoTime() % 100000000);
        userId = post("/channel/channel/user/create", new JSONObject().fluentPut("mobile", mobile).fluentPut("password", "pw"), admin);
        user = user(userId, shop);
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
