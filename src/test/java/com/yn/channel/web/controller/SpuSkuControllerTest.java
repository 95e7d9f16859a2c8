/*
 * Exercises the channel- and shop-side SKU and SPU endpoints over HTTP. The sku and spu helpers
 * build the request bodies and tag every barcode and code with the per-instance prefix, so rows
 * written by other tests never match these queries. Each test writes through create, batch, update
 * or remove calls, then reads back through list, map, one or SpuWithSkus and asserts which records
 * survived and whose they are. Several tests add a second channel's admin to check that its
 * records neither block this channel's writes nor show up in its reads.
 */
package com.yn.channel.web.controller;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.TreeSet;
import java.util.UUID;

import org.junit.Test;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

public class SpuSkuControllerTest extends CatalogueTest {

    /**
     * JUnit 4 builds a new instance for each test method, so every test gets its own random prefix
     * and starts with no matching barcodes or codes.
     */
    private final String prefix = UUID.randomUUID() + "-";

    /**
     * The barcode and code come from the same suffix: "b1" gives barcode prefix+"b1" and code
     * prefix+"code-b1". Every SKU built here shares the SPU code prefix+"spu".
     */
    private JSONObject sku(String id, String barcode, String name) {
        JSONObject sku = new JSONObject();
        sku.put("id", id);
        sku.put("barcode", prefix + barcode);
        sku.put("code", prefix + "code-" + barcode);
        sku.put("spuCode", prefix + "spu");
        sku.put("name", name);
        return sku;
    }

    /**
     * Every SPU built here has the code prefix+"spu". Two of them in one batch therefore collide
     * on code. The barcodes go into a TreeSet, so they are prefixed, sorted and deduplicated.
     */
    private JSONObject spu(String id, String name, String... barcodes) {
        JSONObject spu = new JSONObject();
        spu.put("id", id);
        spu.put("code", prefix + "spu");
        spu.put("name", name);
        TreeSet<String> skuBarcodes = new TreeSet<>();
        for (String barcode : barcodes) {
            skuBarcodes.add(prefix + barcode);
        }
        spu.put("skuBarcodes", skuBarcodes);
        return spu;
    }

    /**
     * A TreeSet sorts the names, so containsExactly checks alphabetical order rather than the
     * order in which the server returned the SKUs.
     */
    private TreeSet<String> skuNames(JSONObject spuWithSkus) {
        TreeSet<String> names = new TreeSet<>();
        spuWithSkus.getJSONArray("skus").forEach(sku -> names.add(((JSONObject) sku).getString("name")));
        return names;
    }

    @Test
    public void skuBatchSkipsKnownBarcodesAndTheMapIsKeyedByCode() {
        // "Red" is stored first under barcode b1. The batch then resends b1 as "Again" and adds b2
        // as "Blue".
        post("/channel/channel/sku/create", sku(null, "b1", "Red"), admin);
        JSONObject batch = new JSONObject();
        batch.put("skus", Arrays.asList(sku(null, "b1", "Again"), sku(null, "b2", "Blue")));
        post("/channel/channel/sku/create_batch", batch, admin);

        JSONObject map = get("/channel/channel/sku/map?spuCode=" + prefix + "spu", admin);
        // There are only two keys, and b1 still carries "Red". This shows the batch skipped the
        // known barcode instead of overwriting it or adding a second row.
        assertThat(map.keySet()).containsOnly(prefix + "code-b1", prefix + "code-b2");
        assertThat(map.getJSONObject(prefix + "code-b1").getString("name")).isEqualTo("Red");
    }

    @Test
    public void batchesKeepBarcodesAndCodesThatOnlyAnotherChannelHolds() {
        // An admin of a fresh channel with no shop. Its SKU b1 and its SPU code exist before this
        // channel's batches run.
        HttpHeaders other = channelAdmin("other-" + UUID.randomUUID(), null);
        post("/channel/channel/sku/create", sku(null, "b1", "Theirs"), other);
        post("/channel/channel/spu/create", spu(null, "Theirs"), other);
        post("/channel/channel/sku/create_batch", new JSONObject().fluentPut("skus", Arrays.asList(sku(null, "b1", "Mine"))), admin);
        post("/channel/channel/spu/create_batch", new JSONObject().fluentPut("spus", Arrays.asList(spu(null, "Mine"))), admin);

        // This channel's batch still created "Mine", so a barcode or code held only by another
        // channel does not count as known.
        assertThat(this.<JSONArray>get("/channel/channel/sku/list?barcode=" + prefix + "b1", admin).getJSONObject(0).getString("name")).isEqualTo("Mine");
        assertThat(this.<JSONObject>get("/channel/channel/spu/map?code=" + prefix + "spu&channelId=" + channelId, admin)
                .getJSONObject(prefix + "spu").getString("name")).isEqualTo("Mine");
    }

    @Test
    public void spuWithSkusFollowsTheBarcodesOfItsSpu() {
        // The other channel's b1 "Theirs" must not be picked up when the SPU below resolves its
        // barcodes.
        post("/channel/channel/sku/create", sku(null, "b1", "Theirs"), channelAdmin("other-" + UUID.randomUUID(), null));
        post("/channel/channel/sku/create", sku(null, "b1", "Red"), admin);
        post("/channel/channel/sku/create", sku(null, "b2", "Blue"), admin);
        String id = post("/channel/channel/spu/create", spu(null, "Shirt", "b1"), admin);
        // Only "Red" appears, so the SPU's barcodes resolve to this channel's SKUs alone.
        assertThat(skuNames(get("/channel/channel/spu/SpuWithSkus?id=" + id, admin))).containsExactly("Red");

        // The update renames the SPU and adds b2, so reading it back must now join both SKUs.
        call(HttpMethod.PUT, "/channel/channel/spu/update", spu(id, "Shirt 2", "b1", "b2"), admin);
        JSONObject updated = get("/channel/channel/spu/SpuWithSkus?id=" + id, admin);
        assertThat(updated.getString("name")).isEqualTo("Shirt 2");
        assertThat(skuNames(updated)).containsExactly("Blue", "Red");
        assertThat(this.<JSONObject>get("/channel/channel/spu/map?code=" + prefix + "spu", admin)
                .getJSONObject(prefix + "spu").getString("name")).isEqualTo("Shirt 2");

        // The remove body needs only the id. Afterwards both reads answer with an empty body,
        // which comes back as null.
        call(HttpMethod.DELETE, "/channel/channel/spu/remove", spu(id, null), admin);
        assertThat((Object) get("/channel/channel/spu/SpuWithSkus?id=" + id, admin)).isNull();
        assertThat((Object) get("/channel/channel/spu/one?id=" + id, admin)).isNull();
    }

    @Test
    public void spuBatchSkipsKnownCodesAndBlankCodeIsRefused() {
        JSONObject batch = new JSONObject();
        // Both SPUs share one code. The first is sent with a client-chosen id of "given", and the
        // second has no id.
        batch.put("spus", Arrays.asList(spu("given", "First"), spu(null, "Second")));
        post("/channel/channel/spu/create_batch", batch, admin);
        JSONArray spus = get("/channel/channel/spu/list?code=" + prefix + "spu", admin);
        assertThat(spus).hasSize(1);
        assertThat(spus.getJSONObject(0).getString("name")).isEqualTo("First");
        // Only "First" was stored, under an id the server assigned, so the id in the request body
        // was ignored.
        assertThat(spus.getJSONObject(0).getString("id")).isNotEqualTo("given");

        // An empty body has no code. It is refused with 400, and the error names the missing
        // field.
        ResponseEntity<JSONObject> answer = exchange(HttpMethod.POST, "/channel/channel/spu/create",
                new JSONObject(), admin, JSONObject.class);
        assertThat(answer.getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(answer.getBody().getString("error")).contains("code");
    }

    @Test
    public void shopSkusAndSpusAreTheShopsAndReadOnTheUserSide() {
        String shop = shop(channelId);
        // Headers of an admin of this channel who is scoped to the new shop. The shop-side
        // endpoints below act for that shop.
        HttpHeaders shopAdmin = channelAdmin(channelId, shop);
        String sku = post("/channel/shop/sku/create", sku(null, "s1", "Mine"), shopAdmin);
        call(HttpMethod.PUT, "/channel/shop/sku/update", sku(sku, "s1", "Mine 2"), shopAdmin);
        String spu = post("/channel/shop/spu/create", spu(null, "Shop spu", "s1"), shopAdmin);

        // A user of the same shop reads on the user side and sees the updated name "Mine 2".
        HttpHeaders user = user("u1", shop);
        JSONArray skus = get("/supplier/user/sku/list", user);
        assertThat(skus).hasSize(1);
        assertThat(skus.getJSONObject(0).getString("name")).isEqualTo("Mine 2");
        assertThat(skuNames(get("/channel/user/spu/SpuWithSkus?id=" + spu, user))).containsExactly("Mine 2");
        // A user of a second shop of the same channel gets an empty list, so user-side SKU reads
        // are scoped to the shop.
        assertThat(this.<JSONArray>get("/supplier/user/sku/list", user("u1", shop(channelId)))).isEmpty();

        call(HttpMethod.DELETE, "/channel/shop/sku/remove", sku(sku, "s1", null), shopAdmin);
        assertThat((Object) get("/channel/shop/sku/one?id=" + sku, shopAdmin)).isNull();
    }
}
