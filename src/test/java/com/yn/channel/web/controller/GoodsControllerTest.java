/*
 * Drives goods on the channel, shop and user sides through CatalogueTest's post, call and get
 * helpers, its admin headers and its channelId. The goods helper builds a minimal on-sale body
 * whose code equals its spuCode. The values helper turns a JSON array into a sorted set of one
 * field's text, so checks ignore order and collapse duplicates. The tests cover derived fields
 * (sales volume and cover price), joins to spu and skus, removal, batch creation and copying into
 * shops, and shop-scoped price and status changes.
 */
package com.yn.channel.web.controller;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.TreeSet;
import java.util.UUID;

import org.junit.Test;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

public class GoodsControllerTest extends CatalogueTest {

    /**
     * Base paths of the channel-side and shop-side goods endpoints.
     */
    private static final String CHANNEL = "/channel/channel/goods";

    private static final String SHOP = "/channel/shop/goods";

    /**
     * JUnit makes a new instance for each test, so every test gets its own random spuCode, and a
     * test that needs a second product uses spuCode plus -2.
     */
    private final String spuCode = "spu-" + UUID.randomUUID();

    /**
     * The id may be null for create, code mirrors spuCode, and onSale is true, so any false read
     * back was set by the server.
     */
    private JSONObject goods(String id, String spuCode, String name) {
        JSONObject goods = new JSONObject();
        goods.put("id", id);
        goods.put("spuCode", spuCode);
        goods.put("code", spuCode);
        goods.put("name", name);
        goods.put("onSale", true);
        return goods;
    }

    /**
     * A missing field becomes the text null through String.valueOf, which is why channel goods
     * show up as "null" in the shopId checks; being a set, the result cannot show duplicates.
     */
    private TreeSet<String> values(JSONArray entries, String field) {
        TreeSet<String> values = new TreeSet<>();
        entries.forEach(entry -> values.add(String.valueOf(((JSONObject) entry).get(field))));
        return values;
    }

    @Test
    public void createdGoodsSumsItsSalesPricesItsCoverAndJoinsTheChannelsSpuAndSkus() {
        // Only barcode b1 is created as a sku; b2 is named by the goods but never created, so the
        // full goods lists just Red.
        JSONObject sku = new JSONObject();
        sku.put("barcode", spuCode + "-b1");
        sku.put("name", "Red");
        post("/channel/channel/sku/create", sku, admin);
        JSONObject spu = new JSONObject();
        spu.put("code", spuCode);
        spu.put("name", "Shirt spu");
        post("/channel/channel/spu/create", spu, admin);

        JSONObject goods = goods(null, spuCode, "Shirt");
        goods.put("skuBarcodes", Arrays.asList(spuCode + "-b1", spuCode + "-b2"));
        // salesVolume is the sum of the per-sku volumes, whatever their keys: 3 + 5 = 8.
        goods.put("skuSalesVolumes", new JSONObject().fluentPut("a", 3).fluentPut("b", 5));
        // coverPrice is the current price of the cover barcode, b1 at 12.5.
        goods.put("skuCurrentPrice", new JSONObject().fluentPut(spuCode + "-b1", 12.5));
        goods.put("coverSkuBarcode", spuCode + "-b1");
        String id = post(CHANNEL + "/create", goods, admin);

        JSONObject entry = get(CHANNEL + "/one?id=" + id, admin);
        assertThat(entry.getIntValue("salesVolume")).isEqualTo(8);
        assertThat(entry.getDoubleValue("coverPrice")).isEqualTo(12.5);
        JSONObject full = get(CHANNEL + "/fullGoods?id=" + id, admin);
        assertThat(full.getJSONObject("spu").getString("name")).isEqualTo("Shirt spu");
        assertThat(values(full.getJSONArray("skus"), "name")).containsExactly("Red");

        goods.put("id", id);
        goods.put("title", "Updated");
        call(HttpMethod.PUT, CHANNEL + "/update", goods, admin);
        // A partial keyword matches the new title, and the page still carries the summed volume of
        // 8 after the update.
        JSONArray page = this.<JSONObject>get(CHANNEL + "/fullGoodsPage?keyword=Updat", admin).getJSONArray("content");
        assertThat(values(page, "id")).containsExactly(id);
        assertThat(page.getJSONObject(0).getIntValue("salesVolume")).isEqualTo(8);
    }

    @Test
    public void removeTakesIdsOrIdAndRefusesNeither() {
        String first = post(CHANNEL + "/create", goods(null, spuCode, "One"), admin);
        String second = post(CHANNEL + "/create", goods(null, spuCode + "-2", "Two"), admin);
        // Both goods are removed through an ids list, after which the plain list and the full list
        // are both empty.
        call(HttpMethod.DELETE, CHANNEL + "/remove", new JSONObject().fluentPut("ids", Arrays.asList(first, second)), admin);
        assertThat(this.<JSONArray>get(CHANNEL + "/list", admin)).isEmpty();
        assertThat(this.<JSONArray>get(CHANNEL + "/fullGoodsList", admin)).isEmpty();

        // A body with neither ids nor id gets code 101002 in the answer.
        ResponseEntity<JSONObject> answer = exchange(HttpMethod.DELETE, CHANNEL + "/remove", new JSONObject(), admin, JSONObject.class);
        assertThat(answer.getBody().getString("code")).isEqualTo("101002");
    }

    @Test
    public void batchAndCopiesSkipKnownSpuCodes() {
        String shop = shop(channelId);
        // Known comes first, so the batch item Again, which has the same spuCode, is skipped and
        // only Fresh is added; goods from the batch come back off sale.
        post(CHANNEL + "/create", goods(null, spuCode, "Known"), admin);
        JSONObject batch = new JSONObject();
        batch.put("goods", Arrays.asList(goods(null, spuCode, "Again"), goods(null, spuCode + "-2", "Fresh")));
        post(CHANNEL + "/create_batch", batch, admin);
        assertThat(values(get(CHANNEL + "/list", admin), "name")).containsExactly("Fresh", "Known");
        assertThat(values(get(CHANNEL + "/list?name=Fresh", admin), "onSale")).containsExactly("false");

        // Copies go to every shop and then again to one shop, after which the shop's list holds
        // the names Fresh and Known.
        post(CHANNEL + "/copyToAllShop", null, admin);
        post(CHANNEL + "/copyToShop?shopId=" + shop, null, admin);
        assertThat(values(get(SHOP + "/list", channelAdmin(channelId, shop)), "name")).containsExactly("Fresh", "Known");
    }

    @Test
    public void copyGoodsCreatesSkusSpuAndGoodsInTheChannelAndEachShopOnce() {
        String shop = shop(channelId);
        JSONObject goods = goods(null, spuCode, "Copied");
        goods.put("spu", new JSONObject().fluentPut("code", spuCode).fluentPut("name", "Copied spu"));
        goods.put("skus", Collections.singletonList(new JSONObject().fluentPut("barcode", spuCode + "-b").fluentPut("spuCode", spuCode)));
        // copyGoods is posted twice, yet the sku and spu lists hold two entries each, one for the
        // channel and one for the shop, rather than four.
        post(CHANNEL + "/copyGoods", Collections.singletonList(goods), admin);
        post(CHANNEL + "/copyGoods", Collections.singletonList(goods), admin);

        JSONArray all = get(CHANNEL + "/list?spuCode=" + spuCode, admin);
        assertThat(values(all, "shopId")).containsExactlyInAnyOrder("null", shop);
        // Copied goods are marked SUPPLIER and come out off sale, though the body said on sale.
        assertThat(values(all, "goodsFrom")).containsExactly("SUPPLIER");
        assertThat(values(all, "onSale")).containsExactly("false");
        assertThat(this.<JSONArray>get("/channel/channel/sku/list?barcode=" + spuCode + "-b", admin)).hasSize(2);
        assertThat(this.<JSONArray>get("/channel/channel/spu/list?code=" + spuCode, admin)).hasSize(2);
    }

    @Test
    public void copyGoodsKnowsCopiedGoodsByTheirSpuCodeNotTheirCode() {
        shop(channelId);
        // The code differs from spuCode, yet the second copy still adds nothing, because copies
        // are matched by spuCode; two goods remain, one in the channel and one in the shop.
        JSONObject goods = goods(null, spuCode, "Copied").fluentPut("code", "code-" + spuCode);
        goods.put("spu", new JSONObject().fluentPut("code", spuCode));
        goods.put("skus", Collections.emptyList());
        post(CHANNEL + "/copyGoods", Collections.singletonList(goods), admin);
        post(CHANNEL + "/copyGoods", Collections.singletonList(goods), admin);
        assertThat(this.<JSONArray>get(CHANNEL + "/list?spuCode=" + spuCode, admin)).hasSize(2);
    }

    @Test
    public void copyGoodsThatKeepsFailingIsRefused() {
        JSONObject goods = goods(null, spuCode, "No spu");
        goods.put("skus", Collections.singletonList(new JSONObject().fluentPut("barcode", spuCode + "-b")));
        // Without an spu the copy fails, and the answer is 400; the sku from the same request is
        // not left behind.
        ResponseEntity<JSONObject> answer = exchange(HttpMethod.POST, CHANNEL + "/copyGoods", Collections.singletonList(goods), admin, JSONObject.class);
        assertThat(answer.getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(this.<JSONArray>get("/channel/channel/sku/list?barcode=" + spuCode + "-b", admin)).isEmpty();
    }

    @Test
    public void goodsUpdateWithoutSpuCodeDropsTheLinkedSpu() {
        post("/channel/channel/spu/create", new JSONObject().fluentPut("code", spuCode), admin);
        String id = post(CHANNEL + "/create", goods(null, spuCode, "Linked"), admin);
        assertThat(this.<JSONObject>get(CHANNEL + "/fullGoods?id=" + id, admin).getJSONObject("spu")).isNotNull();
        // An update with an empty spuCode drops the spu link, so fullGoods no longer returns an
        // spu.
        call(HttpMethod.PUT, CHANNEL + "/update", goods(id, "", "Unlinked"), admin);
        assertThat(this.<JSONObject>get(CHANNEL + "/fullGoods?id=" + id, admin).getJSONObject("spu")).isNull();
    }

    @Test
    public void createWithSpuAndSkusRefusesAKnownSpuCodeAndAChannelWithoutWarehouse() {
        JSONObject command = new JSONObject();
        command.put("goods", goods(null, spuCode, "Own"));
        command.put("spu", new JSONObject().fluentPut("code", spuCode).fluentPut("brand", "Acme"));
        command.put("skus", Collections.singletonList(new JSONObject().fluentPut("barcode", spuCode + "-b")));
        // With this spu code still unknown, the answer code is 204002, and neither the spu nor the
        // sku from the command is saved.
        ResponseEntity<JSONObject> answer = exchange(HttpMethod.POST, CHANNEL + "/createWithSpuAndSkus", command, admin, JSONObject.class);
        assertThat(answer.getBody().getString("code")).isEqualTo("204002");
        assertThat(this.<JSONArray>get("/channel/channel/spu/list?code=" + spuCode, admin)).isEmpty();
        assertThat(this.<JSONArray>get("/channel/channel/sku/list?barcode=" + spuCode + "-b", admin)).isEmpty();

        post("/channel/channel/spu/create", new JSONObject().fluentPut("code", spuCode), admin);
        // Once an spu with this code exists, the same command gets code 203005 instead.
        answer = exchange(HttpMethod.POST, CHANNEL + "/createWithSpuAndSkus", command, admin, JSONObject.class);
        assertThat(answer.getBody().getString("code")).isEqualTo("203005");
    }

    @Test
    public void updateWithSpuAndSkusTakesTheSpusBrandForABlankOne() {
        String id = post(CHANNEL + "/create", goods(null, spuCode, "Plain"), admin);
        String spu = post("/channel/channel/spu/create", new JSONObject().fluentPut("code", spuCode), admin);
        JSONObject command = new JSONObject();
        command.put("goods", goods(id, spuCode, "Branded"));
        // The goods body has no brand; after the update both the goods and the spu carry the spu's
        // brand, Acme.
        command.put("spu", new JSONObject().fluentPut("id", spu).fluentPut("code", spuCode).fluentPut("brand", "Acme"));
        command.put("skus", Collections.emptyList());
        call(HttpMethod.PUT, CHANNEL + "/updateWithSpuAndSkus", command, admin);

        assertThat(this.<JSONObject>get(CHANNEL + "/one?id=" + id, admin).getString("brand")).isEqualTo("Acme");
        assertThat(this.<JSONObject>get("/channel/channel/spu/SpuWithSkus?id=" + spu, admin).getString("brand")).isEqualTo("Acme");
    }

    @Test
    public void shopChangesPricesAndStatusOfItsOwnGoodsOnlyAndUsersSeeWhatIsOnSale() {
        String shop = shop(channelId);
        HttpHeaders shopAdmin = channelAdmin(channelId, shop);
        // own belongs to this admin's shop and other to a second shop of the same channel; both
        // start off sale.
        String own = post(SHOP + "/create", goods(null, spuCode, "Mug").fluentPut("onSale", false), shopAdmin);
        String other = post(SHOP + "/create", goods(null, spuCode, "Cup").fluentPut("onSale", false), channelAdmin(channelId, shop(channelId)));

        JSONObject prices = new JSONObject().fluentPut("goodsUpdateCurrentPriceCommands", Arrays.asList(
                new JSONObject().fluentPut("id", own).fluentPut("skuCurrentPrice", new JSONObject().fluentPut("m", 7)),
                new JSONObject().fluentPut("id", other).fluentPut("skuCurrentPrice", new JSONObject().fluentPut("c", 9))));
        // Both price changes and the status change are sent under one shop's headers, but only own
        // is changed; other stays off sale, as the channel side shows.
        post(SHOP + "/change_price_batch", prices, shopAdmin);
        call(HttpMethod.PUT, SHOP + "/updateStatusBatch", new JSONObject().fluentPut("ids", Arrays.asList(own, other)).fluentPut("onSale", true), shopAdmin);

        JSONObject mug = get(SHOP + "/one?id=" + own, shopAdmin);
        assertThat(mug.getJSONObject("skuCurrentPrice").getIntValue("m")).isEqualTo(7);
        assertThat(mug.getString("name")).isEqualTo("Mug");
        // Users of the shop see only that shop's on-sale goods, which is Mug alone.
        assertThat(values(get("/channel/user/goods/list", user("u1", shop)), "name")).containsExactly("Mug");
        assertThat(this.<JSONObject>get(CHANNEL + "/one?id=" + other, admin).getBooleanValue("onSale")).isFalse();

        // Taking own off sale again empties the user list.
        call(HttpMethod.PUT, SHOP + "/updateStatus", new JSONObject().fluentPut("id", own).fluentPut("onSale", false), shopAdmin);
        assertThat(this.<JSONArray>get("/channel/user/goods/list", user("u1", shop))).isEmpty();
    }

    @Test
    public void changedPricesAndVolumesReachCoverPriceAndSalesVolume() {
        HttpHeaders shopAdmin = channelAdmin(channelId, shop(channelId));
        // The cover barcode l starts at price 5 and the batch raises it to 7, so a page filtered
        // by minPrice 6 now finds the goods, which shows the cover price followed the change.
        JSONObject goods = goods(null, spuCode, "Lamp").fluentPut("coverSkuBarcode", "l")
                .fluentPut("skuCurrentPrice", new JSONObject().fluentPut("l", 5));
        String id = post(SHOP + "/create", goods, shopAdmin);
        post(SHOP + "/change_price_batch", new JSONObject().fluentPut("goodsUpdateCurrentPriceCommands", Collections.singletonList(
                new JSONObject().fluentPut("id", id).fluentPut("skuCurrentPrice", new JSONObject().fluentPut("l", 7)))), shopAdmin);
        assertThat(values(this.<JSONObject>get(SHOP + "/page?minPrice=6", shopAdmin).getJSONArray("content"), "id")).containsExactly(id);

        // An update with skuSalesVolumes of l = 4 gives salesVolume 4.
        call(HttpMethod.PUT, SHOP + "/update", goods.fluentPut("id", id).fluentPut("skuSalesVolumes", new JSONObject().fluentPut("l", 4)), shopAdmin);
        assertThat(this.<JSONObject>get(SHOP + "/one?id=" + id, shopAdmin).getIntValue("salesVolume")).isEqualTo(4);
    }

    @Test
    public void shopsFullGoodsListComesNewestFirst() {
        HttpHeaders shopAdmin = channelAdmin(channelId, shop(channelId));
        // Older is created before newer, with different spu codes; the full list must put newer
        // first.
        String older = post(SHOP + "/create", goods(null, spuCode, "Older"), shopAdmin);
        String newer = post(SHOP + "/create", goods(null, spuCode + "-2", "Newer"), shopAdmin);
        JSONArray list = get(SHOP + "/fullGoodsList", shopAdmin);
        assertThat(Arrays.asList(list.getJSONObject(0).getString("id"), list.getJSONObject(1).getString("id"))).containsExactly(newer, older);
    }
}
