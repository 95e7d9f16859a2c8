/*
 * Tests the channel brand endpoints and the shop and user views of brand copies. Each test works
 * as admin of the channel from CatalogueTest, with random names. It checks channel isolation,
 * validation and token refusal, and batch import that skips names already held in the channel. It
 * also checks that copies reach each shop of the channel only once.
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
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

public class BrandControllerTest extends CatalogueTest {

    private static final String CHANNEL = "/channel/channel/brand";

    /**
     * Builds a brand body; a null id lets create generate one, and a null name suits remove, which
     * needs only the id.
     */
    private JSONObject brand(String id, String name) {
        JSONObject brand = new JSONObject();
        brand.put("id", id);
        brand.put("name", name);
        return brand;
    }

    /**
     * Collects names in response order, so containsExactly also checks that no duplicate copy
     * appears.
     */
    private JSONArray names(String url, HttpHeaders headers) {
        JSONArray names = new JSONArray();
        // The explicit type argument picks the result type of the generic get, which casts the
        // parsed JSON.
        for (Object brand : this.<JSONArray>get(url, headers)) {
            names.add(((JSONObject) brand).getString("name"));
        }
        return names;
    }

    @Test
    public void createdBrandIsReadInItsChannelAndUpdated() {
        String name = "brand-" + UUID.randomUUID();
        String id = post(CHANNEL + "/create", brand(null, name), admin);

        JSONObject entry = get(CHANNEL + "/one?id=" + id, admin);
        assertThat(entry.getString("name")).isEqualTo(name);
        // The body has no channelId, so it is taken from the admin headers.
        assertThat(entry.getString("channelId")).isEqualTo(channelId);
        // An admin of another, random channel reads null, so reads are limited to the caller's
        // channel; the cast picks the Object overload of assertThat.
        assertThat((Object) get(CHANNEL + "/one?id=" + id, channelAdmin("other-" + UUID.randomUUID(), null))).isNull();

        call(HttpMethod.PUT, CHANNEL + "/update", brand(id, name + "-2"), admin);
        assertThat(names(CHANNEL + "/list", admin)).containsExactly(name + "-2");
        call(HttpMethod.DELETE, CHANNEL + "/remove", brand(id, null), admin);
        assertThat(names(CHANNEL + "/list", admin)).isEmpty();
    }

    @Test
    public void blankNameAndUnknownTokenAreRefused() {
        // A blank name answers 400 with an error naming the field.
        ResponseEntity<JSONObject> blank = exchange(HttpMethod.POST, CHANNEL + "/create", brand(null, " "), admin, JSONObject.class);
        assertThat(blank.getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(blank.getBody().getString("error")).contains("name");

        HttpHeaders stranger = new HttpHeaders();
        stranger.set("Channel-Token", "unknown-" + UUID.randomUUID());
        ResponseEntity<JSONObject> answer = exchange(HttpMethod.POST, CHANNEL + "/create", brand(null, "x"), stranger, JSONObject.class);
        // An unknown Channel-Token answers code 201001 whatever the body holds.
        assertThat(answer.getBody().getString("code")).isEqualTo("201001");
    }

    @Test
    public void createBatchSkipsKnownNamesAndKeepsTheIncomingIdAsSupplierBrandId() {
        String known = "known-" + UUID.randomUUID();
        String fresh = "fresh-" + UUID.randomUUID();
        post(CHANNEL + "/create", brand(null, known), admin);

        JSONObject batch = new JSONObject();
        // s1 carries a name the channel already has and is skipped; s2 is new and is stored.
        batch.put("brands", Arrays.asList(brand("s1", known), brand("s2", fresh)));
        post(CHANNEL + "/create_batch", batch, admin);

        JSONArray brands = get(CHANNEL + "/list?name=" + fresh, admin);
        assertThat(brands).hasSize(1);
        // The incoming id is kept as supplierBrandId while the stored brand gets a new id of its
        // own.
        assertThat(brands.getJSONObject(0).getString("supplierBrandId")).isEqualTo("s2");
        assertThat(brands.getJSONObject(0).getString("id")).isNotEqualTo("s2");
        // The known name still appears once, so the batch added no second copy.
        assertThat(names(CHANNEL + "/list?name=" + known, admin)).hasSize(1);
    }

    @Test
    public void createBatchKeepsANameThatOnlyAnotherChannelHolds() {
        String name = "elsewhere-" + UUID.randomUUID();
        // The same name is created in another channel first; skipping is checked per channel, so
        // the batch still adds it here.
        post(CHANNEL + "/create", brand(null, name), channelAdmin("other-" + UUID.randomUUID(), null));
        post(CHANNEL + "/create_batch", new JSONObject().fluentPut("brands", Collections.singletonList(brand("s1", name))), admin);
        assertThat(names(CHANNEL + "/list", admin)).containsExactly(name);
    }

    @Test
    public void copiesGoToTheChannelsShopsOnceAndAreReadOnShopAndUserSides() {
        String name = "copied-" + UUID.randomUUID();
        post(CHANNEL + "/create", brand(null, name), admin);
        String shop = shop(channelId);
        String otherShop = shop("other-" + UUID.randomUUID());

        // Copying to all shops twice must still leave one copy per shop.
        post(CHANNEL + "/copyToAllShop", null, admin);
        post(CHANNEL + "/copyToAllShop", null, admin);
        // The shop belongs to another channel, so copying to it from this channel leaves it empty,
        // as the user read below shows.
        post(CHANNEL + "/copyToShop?shopId=" + otherShop, null, admin);

        assertThat(names(CHANNEL + "/list?shopId=" + shop, admin)).containsExactly(name);
        // User headers bound to the shop read that shop's copies.
        assertThat(names("/channel/user/brand/list", user("u1", shop))).containsExactly(name);
        assertThat(names("/channel/user/brand/list", user("u1", otherShop))).isEmpty();

        HttpHeaders shopAdmin = channelAdmin(channelId, shop);
        // A shop admin creates a brand of the shop's own, then runs the shop-side copy.
        String own = post("/channel/shop/brand/create", brand(null, "own-" + UUID.randomUUID()), shopAdmin);
        post("/channel/shop/brand/copyToShop", null, shopAdmin);
        // Two brands: the channel copy made earlier and the shop's own one, so the shop-side copy
        // added no duplicate.
        assertThat(names("/channel/shop/brand/list?shopId=" + shop, shopAdmin)).hasSize(2);
        // A brand created on the shop side is stamped with the shop from the admin headers.
        assertThat(this.<JSONObject>get("/channel/shop/brand/one?id=" + own, shopAdmin).getString("shopId")).isEqualTo(shop);
    }
}
