/*
 * Integration tests that drive the prize endpoints over HTTP with JSON bodies, using the request
 * helpers and the `admin`, `channelAdmin`, `user` and `channelId` values inherited from
 * `CatalogueTest`. Each test first makes a channel warehouse with no `shopId`, then creates prizes
 * and reads the stock back through the warehouse endpoints. The local helpers only wrap these
 * calls: `put` returns the raw answer, `prize` builds a body, and `prizeStock` reads one
 * warehouse's prize quantities. Every shop id carries a random UUID, so a test's rows do not mix
 * with rows left by other tests.
 */
package com.yn.channel.web.controller;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;

import org.junit.Test;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;

/**
 * Prizes on the channel, shop and user sides, and their stock in the channel's and shops' warehouses.
 */
public class PrizeControllerTest extends CatalogueTest {

    /**
     * Base path of the warehouse endpoints; warehouse creation, prize distribution, the stock
     * check and the inventory query all hang under it.
     */
    private static final String WAREHOUSE = "/channel/channel/warehouse";

    /**
     * Returns the answer body as a plain string, so callers can parse an error object from it or
     * compare it directly with "true" or "false".
     */
    private String put(String url, JSONObject body, HttpHeaders headers) {
        return call(HttpMethod.PUT, url, body, headers).getBody();
    }

    /**
     * The image name is derived from the prize name: "Cup" gives "Cup.png". The quantity is the
     * stock the prize is created or updated with.
     */
    private JSONObject prize(String name, int quantity) {
        return new JSONObject().fluentPut("name", name).fluentPut("img", name + ".png").fluentPut("quantity", quantity);
    }

    /** prize id to quantity of the warehouse's prizes */
    private JSONObject prizeStock(String warehouse) {
        // Read as admin; a prize that has been removed no longer appears as a key in this map.
        return this.<JSONObject>get(WAREHOUSE + "/one?id=" + warehouse, admin).getJSONObject("prizeInventories");
    }

    @Test
    public void channelPrizesLieInTheMainWarehouseAndAreDistributedToShops() {
        // Warehouse without a `shopId`; the prize created below is stocked here, and distributions
        // take from it.
        String main = post(WAREHOUSE + "/create", new JSONObject().fluentPut("name", "渠道主仓"), admin);
        String shop = "shop-" + UUID.randomUUID();
        String shopWarehouse = post(WAREHOUSE + "/create", new JSONObject().fluentPut("name", "A").fluentPut("shopId", shop), admin);
        String id = post("/channel/channel/prize/create", prize("Cup", 30), admin);
        // The update sets the quantity to 20, so the distribution arithmetic below starts from 20,
        // not 30.
        put("/channel/channel/prize/update", prize("Big cup", 20).fluentPut("id", id), admin);

        // `shopId` is sent as a list, here with one shop. `fluentPut` changes this object in
        // place, so each later call sends the earlier body with only the quantity changed.
        JSONObject distribute = new JSONObject().fluentPut("sourceWarehouseId", main).fluentPut("prizeId", id)
                .fluentPut("shopId", Collections.singletonList(shop)).fluentPut("quantity", 4);
        put(WAREHOUSE + "/prize/distribute", distribute, admin);
        put(WAREHOUSE + "/prize/distribute", distribute.fluentPut("quantity", 3), admin);
        // Stock after the two distributions is 20 - 4 - 3 = 13, so asking for 14 is refused with
        // code 203003, and the totals below show that nothing moved.
        String tooMany = put(WAREHOUSE + "/prize/distribute", distribute.fluentPut("quantity", 14), admin);
        assertThat(JSONObject.parseObject(tooMany).getString("code")).isEqualTo("203003");

        // 13 stays in the main warehouse, and the shop warehouse holds 4 + 3 = 7.
        assertThat(prizeStock(main).getIntValue(id)).isEqualTo(13);
        assertThat(prizeStock(shopWarehouse).getIntValue(id)).isEqualTo(7);
        // The inventory query is filtered by prize id and by the keyword "Big" from the updated
        // name. It gives one row per warehouse holding the prize.
        JSONArray rows = this.<JSONObject>get(WAREHOUSE + "/prize/inventory?prizeId=" + id + "&keyword=Big", admin).getJSONArray("content");
        assertThat(rows).extracting(row -> ((JSONObject) row).getIntValue("quantities")).containsExactlyInAnyOrder(13, 7);
        // The list for this prize id holds the channel's entry, with a null `shopId`, and an entry
        // for the shop that received stock.
        JSONArray prizes = get("/channel/channel/prize/list?prizeId=" + id, admin);
        assertThat(prizes).extracting(prize -> ((JSONObject) prize).getString("shopId")).containsExactlyInAnyOrder(null, shop);

        // The check answers "true" only while the warehouse holds every listed prize id.
        JSONObject check = new JSONObject().fluentPut("warehouseId", shopWarehouse).fluentPut("prizeIds", Collections.singletonList(id));
        assertThat(put(WAREHOUSE + "/prize/shopprizecheck", check, admin)).isEqualTo("true");
        // `check` is changed in place, so the blank warehouse id in the next call is sent together
        // with both prize ids.
        assertThat(put(WAREHOUSE + "/prize/shopprizecheck", check.fluentPut("prizeIds", Arrays.asList(id, "none")), admin)).isEqualTo("false");
        assertThat(put(WAREHOUSE + "/prize/shopprizecheck", check.fluentPut("warehouseId", " "), admin)).contains("非法的参数");

        // Removal takes the id in a DELETE body. After it, the id is gone from the main
        // warehouse's stock, while the page query for that id still counts one entry.
        call(HttpMethod.DELETE, "/channel/channel/prize/remove", new JSONObject().fluentPut("id", id), admin);
        assertThat(prizeStock(main)).doesNotContainKey(id);
        assertThat(this.<JSONObject>get("/channel/channel/prize/page?prizeId=" + id, admin).getIntValue("totalElements")).isEqualTo(1);
    }

    @Test
    public void shopsKeepTheirOwnPrizesWhichTheirUsersReadAndANamelessPrizeIsRefused() {
        // A channel warehouse without a `shopId` exists before the shop's prize is created.
        post(WAREHOUSE + "/create", new JSONObject().fluentPut("name", "渠道主仓"), admin);
        String shop = "shop-" + UUID.randomUUID();
        // Headers of an admin bound to this shop. The next lines show that an admin of another
        // shop lists nothing.
        HttpHeaders shopAdmin = channelAdmin(channelId, shop);
        String id = post("/channel/shop/prize/create", prize("Pen", 5), shopAdmin);
        put("/channel/shop/prize/update", prize("Pencil", 6).fluentPut("id", id), shopAdmin);
        assertThat(this.<JSONObject>get("/channel/shop/prize/one?id=" + id, shopAdmin).getString("name")).isEqualTo("Pencil");
        assertThat(this.<JSONArray>get("/channel/shop/prize/list", channelAdmin(channelId, "shop-" + UUID.randomUUID()))).isEmpty();

        // A new user of the same shop reads exactly the one prize of that shop through the user
        // side.
        JSONArray read = get("/channel/user/prize/list", user("u-" + UUID.randomUUID(), shop));
        assertThat(read).extracting(prize -> ((JSONObject) prize).getString("id")).containsExactly(id);

        call(HttpMethod.DELETE, "/channel/shop/prize/remove", new JSONObject().fluentPut("id", id), shopAdmin);
        assertThat(this.<JSONObject>get("/channel/shop/prize/page", shopAdmin).getIntValue("totalElements")).isZero();
        // A blank name is refused with the parameter error message instead of creating a prize.
        assertThat(post("/channel/channel/prize/create", prize(" ", 1), admin)).contains("非法的参数");
    }

    @Test
    public void shopPrizeStockRowFollowsItsUpdateAndRemoval() {
        post(WAREHOUSE + "/create", new JSONObject().fluentPut("name", "渠道主仓"), admin);
        HttpHeaders shopAdmin = channelAdmin(channelId, "shop-" + UUID.randomUUID());
        String id = post("/channel/shop/prize/create", prize("Pen", 5), shopAdmin);
        put("/channel/shop/prize/update", prize("Pencil", 6).fluentPut("id", id), shopAdmin);
        // The stock row of a shop prize follows the update: there is a single row, named "Pencil",
        // with quantity 6 instead of 5.
        JSONArray rows = this.<JSONObject>get(WAREHOUSE + "/prize/inventory?prizeId=" + id, admin).getJSONArray("content");
        assertThat(rows).hasSize(1);
        assertThat(rows.getJSONObject(0).getString("name")).isEqualTo("Pencil");
        assertThat(rows.getJSONObject(0).getIntValue("quantities")).isEqualTo(6);

        // Removing the shop prize also drops its stock row from the inventory query.
        call(HttpMethod.DELETE, "/channel/shop/prize/remove", new JSONObject().fluentPut("id", id), shopAdmin);
        assertThat(this.<JSONObject>get(WAREHOUSE + "/prize/inventory?prizeId=" + id, admin).getJSONArray("content")).isEmpty();
    }
}
