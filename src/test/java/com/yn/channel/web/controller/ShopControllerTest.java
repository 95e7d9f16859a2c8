/*
 * Integration tests of the shop endpoints seen from the channel, shop, supplier and user sides.
 * Before each test, `login` builds channel-admin headers for a channel id unique to the test
 * instance. `createShop` creates a shop with `shopType` "old-type", which lets partial updates be
 * checked for the fields they leave out. Requests go through `exchange` with a typed answer, and
 * `body` builds the JSON from key–value pairs. `mongoTemplate` writes a `ChannelEntry` directly,
 * because the supplier page reads the channel's company name from it.
 */
package com.yn.channel.web.controller;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.yn.channel.query.entry.ChannelEntry;
import com.yn.channel.web.ServiceTest;

import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

/**
 * Shops from the channel, shop, supplier and user sides.
 */
public class ShopControllerTest extends ServiceTest {

    @Autowired
    MongoTemplate mongoTemplate;

    /**
     * JUnit 4 makes a new instance for each test method, so each test has its own channel, and
     * lists and pages scoped to it show only that test's shops.
     */
    private final String channelId = "channel-" + UUID.randomUUID();

    private HttpHeaders admin;

    @Before
    public void login() {
        // Admin of the channel with no shop; `channelAdmin(channelId, id)` instead gives the admin
        // of one shop.
        admin = channelAdmin(channelId, null);
    }

    private String createShop(String name) {
        JSONObject body = new JSONObject();
        body.put("shopName", name);
        body.put("shopType", "old-type");
        // The answer body is the new shop's id as plain text.
        return exchange(HttpMethod.POST, "/channel/channel/shop/create", body, admin, String.class).getBody();
    }

    @Test
    public void channelSideCreatesUpdatesAndRemovesShops() {
        String name = "shop-" + UUID.randomUUID();
        String id = createShop(name);
        String url = "/channel/channel/shop";
        // Sends only the phone; the page below still shows the original name, so fields left out
        // are kept.
        exchange(HttpMethod.PUT, url + "/update", body("id", id, "phone", "0871"), admin, Void.class);
        // The save answers with the payment account's id, which the page row must list.
        String accountId = exchange(HttpMethod.PUT, url + "/paymemt_account/save",
                body("shopId", id, "accountName", name, "accountNo", "6222"), admin, String.class).getBody();
        exchange(HttpMethod.PUT, url + "/mall/update", body("shopId", id, "area", "云南", "address", "东风路"), admin, Void.class);

        // The random name makes the first page row this shop. Its `id` and `shopId` both carry the
        // shop id.
        JSONObject page = exchange(HttpMethod.GET, url + "/page?shopName=" + name, null, admin, JSONObject.class).getBody();
        JSONObject shop = page.getJSONArray("content").getJSONObject(0);
        assertThat(shop.getString("id")).isEqualTo(id).isEqualTo(shop.getString("shopId"));
        assertThat(shop.getString("channelId")).isEqualTo(channelId);
        assertThat(shop.getString("phone")).isEqualTo("0871");
        assertThat(shop.getString("shopName")).isEqualTo(name);
        assertThat(shop.getJSONObject("shopMall").getString("address")).isEqualTo("东风路");
        assertThat(shop.getJSONArray("paymentAccounts").getJSONObject(0).getString("id")).isEqualTo(accountId);

        // A mall update without a `shopId` is answered with code 101001 in the body.
        ResponseEntity<JSONObject> noShopId = exchange(HttpMethod.PUT, url + "/mall/update", body("area", "x"), admin, JSONObject.class);
        assertThat(noShopId.getBody().getString("code")).isEqualTo("101001");
        // A blank name is refused with HTTP 400 and an error naming `shopName`.
        ResponseEntity<JSONObject> blank = exchange(HttpMethod.POST, url + "/create", body("shopName", " "), admin, JSONObject.class);
        assertThat(blank.getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(blank.getBody().getString("error")).contains("shopName");

        exchange(HttpMethod.DELETE, url + "/remove", body("id", id), admin, Void.class);
        // After removal, `one` answers with an empty body.
        assertThat(exchange(HttpMethod.GET, url + "/one?id=" + id, null, admin, JSONObject.class).getBody()).isNull();
    }

    @Test
    public void shopKeepsWhatItsInfoUpdateLeavesOutAndReplacesAccountsById() {
        String id = createShop("self-" + UUID.randomUUID());
        // Headers of the admin bound to this shop, so the shop-side endpoints below need no shop
        // id in their bodies.
        HttpHeaders shopAdmin = channelAdmin(channelId, id);
        String url = "/channel/shop/shop";
        // Asking for the account list with no accounts saved still answers 200.
        assertThat(exchange(HttpMethod.GET, url + "/ReceivableAccount/getList", null, shopAdmin, JSONObject.class)
                .getStatusCode()).isEqualTo(HttpStatus.OK);

        // Only `shopName` is sent; the info read below keeps the `shopType` "old-type" set at
        // creation.
        exchange(HttpMethod.PUT, url + "/update/info", body("shopName", "renamed"), shopAdmin, Void.class);
        exchange(HttpMethod.PUT, url + "/mall/update", body("area", "昆明"), shopAdmin, Void.class);
        // A save without an id creates an account and answers with its id. Saving again with that
        // id replaces the account, so the list holds one entry, named "second".
        String accountId = exchange(HttpMethod.PUT, url + "/ReceivableAccount/save",
                body("accountName", "first", "accountNo", "1"), shopAdmin, String.class).getBody();
        exchange(HttpMethod.PUT, url + "/ReceivableAccount/save",
                body("id", accountId, "accountName", "second", "accountNo", "2"), shopAdmin, String.class);

        JSONObject info = exchange(HttpMethod.GET, url + "/info", null, shopAdmin, JSONObject.class).getBody();
        assertThat(info.getString("shopName")).isEqualTo("renamed");
        assertThat(info.getString("shopType")).isEqualTo("old-type");
        assertThat(info.getJSONObject("shopMall").getString("area")).isEqualTo("昆明");
        JSONArray accounts = exchange(HttpMethod.GET, url + "/ReceivableAccount/getList", null, shopAdmin, JSONObject.class)
                .getBody().getJSONArray("paymentAccountList");
        assertThat(accounts).hasSize(1);
        assertThat(exchange(HttpMethod.GET, url + "/ReceivableAccount/getByPaymentAccountId?id=" + accountId, null,
                shopAdmin, JSONObject.class).getBody().getString("accountName")).isEqualTo("second");

        // Removing the only account leaves the shop info with an empty `paymentAccounts` list.
        exchange(HttpMethod.PUT, url + "/ReceivableAccount/remove", body("id", accountId), shopAdmin, String.class);
        assertThat(exchange(HttpMethod.GET, url + "/info", null, shopAdmin, JSONObject.class).getBody()
                .getJSONArray("paymentAccounts")).isEmpty();

        // A `Shop` header with no login headers is refused with code 201001.
        HttpHeaders wrongToken = new HttpHeaders();
        wrongToken.set("Shop", id);
        ResponseEntity<JSONObject> refused = exchange(HttpMethod.PUT, url + "/update/info", body("shopName", "x"), wrongToken, JSONObject.class);
        assertThat(refused.getBody().getString("code")).isEqualTo("201001");
    }

    @Test
    public void supplierSetsKnownTypesAndUsersSeeTheShopsOfTheirChannel() {
        String name = "typed-" + UUID.randomUUID();
        String id = createShop(name);
        // Saved straight into MongoDB so the supplier page can map this channel id to its company
        // name.
        ChannelEntry channel = new ChannelEntry();
        channel.setId(channelId);
        channel.setCompanyName("云南公司");
        mongoTemplate.save(channel);
        String type = "type-" + UUID.randomUUID();
        String url = "/channel/supplier/shop";

        // Supplier calls are sent without headers. Saving the same type id a second time gives
        // 209002, and setting a type that was never saved gives 209001.
        exchange(HttpMethod.POST, url + "/save/type", body("id", type, "name", "便利店"), Void.class);
        assertThat(exchange(HttpMethod.POST, url + "/save/type", body("id", type, "name", "便利店"), JSONObject.class)
                .getBody().getString("code")).isEqualTo("209002");
        assertThat(exchange(HttpMethod.PUT, url + "/update/type", body("id", id, "shopType", "unknown"), JSONObject.class)
                .getBody().getString("code")).isEqualTo("209001");
        exchange(HttpMethod.PUT, url + "/update/type", body("id", id, "shopType", type), Void.class);

        // The keyword is the first 12 characters of the name, "typed-" plus six UUID characters,
        // and is combined with the type filter. The first row must be this shop, and `channelMap`
        // holds the saved company name.
        JSONObject answer = rest.getForObject(url + "/page?keyword=" + name.substring(0, 12) + "&types=" + type, JSONObject.class);
        assertThat(answer.getJSONObject("page").getJSONArray("content").getJSONObject(0).getString("id")).isEqualTo(id);
        assertThat(answer.getJSONObject("channelMap").getString(channelId)).isEqualTo("云南公司");

        // A user identified only by the `Shop` header lists the shops of that shop's channel. That
        // channel is unique to this test and holds one shop, so the list has one entry.
        HttpHeaders user = new HttpHeaders();
        user.set("Shop", id);
        JSONArray shops = exchange(HttpMethod.GET, "/channel/user/shop/list", null, user, JSONArray.class).getBody();
        assertThat(shops).hasSize(1);
        assertThat(exchange(HttpMethod.GET, "/channel/user/shop/info", null, user, JSONObject.class).getBody()
                .getString("shopType")).isEqualTo(type);
    }
}
