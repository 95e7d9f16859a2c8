/*
 * Drives the channel endpoints over HTTP with the inherited rest client and exchange helper, and
 * reads the answers back as fastjson objects. Each test creates its own channel through the
 * supplier create endpoint, which answers with the new id as a plain string. The test then acts on
 * that channel under supplier paths, channel-admin headers or shop headers, and checks the result
 * through the supplier one endpoint. The channel helper wraps that read and unwraps its nested
 * channel object, so it only works while the channel still exists. Company names carry random
 * UUIDs, so keyword searches and page totals see only the test's own channel.
 */
package com.yn.channel.web.controller;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSONObject;
import com.yn.channel.query.entry.ChannelEntry;
import com.yn.channel.web.ServiceTest;

import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

/**
 * Channels: managed from the supplier side, by their own admin on the channel side, read on the
 * shop side and created on the user side with a main warehouse.
 */
public class ChannelSupplierControllerTest extends ServiceTest {

    /**
     * Base path of the supplier-side endpoints; the channel-side and shop-side paths are written
     * out in full inside the tests.
     */
    private static final String URL = "/channel/supplier/channel";

    /**
     * Reads stored channel documents straight from MongoDB, past the controllers, so the pay
     * password can be checked even though the read endpoints never show it.
     */
    @Autowired
    MongoTemplate mongoTemplate;

    /**
     * Reads one channel through the supplier endpoint and returns its nested channel object; a
     * removed channel gives no body and this would fail, which is why removal is checked with a
     * String read instead.
     */
    private JSONObject channel(String id) {
        return rest.getForObject(URL + "/one?id=" + id, JSONObject.class).getJSONObject("channel");
    }

    @Test
    public void supplierManagesAChannel() {
        // The random suffix makes the later keyword page match only this channel.
        String name = "company-" + UUID.randomUUID();
        String id = rest.postForObject(URL + "/create", body("companyName", name, "mobile", "13800000000"), String.class);
        // Two units are saved and the first is removed again, so the read below must show bottle
        // alone.
        exchange(HttpMethod.PUT, URL + "/save/unit", body("channelId", id, "unit", "box"), Void.class);
        exchange(HttpMethod.PUT, URL + "/save/unit", body("channelId", id, "unit", "bottle"), Void.class);
        exchange(HttpMethod.PUT, URL + "/remove/unit", body("channelId", id, "unit", "box"), Void.class);
        exchange(HttpMethod.PUT, URL + "/update/tag", body("id", id, "tags", Collections.singletonList("vip")), Void.class);
        // The pay password set here must not come back in the read below, which expects
        // payPassword to be null.
        exchange(HttpMethod.PUT, URL + "/set/pay_password", body("id", id, "payPassword", "9999"), Void.class);
        exchange(HttpMethod.PUT, URL + "/update/info", body("id", id, "companyName", name + "-2", "contact", "li"), Void.class);

        JSONObject channel = channel(id);
        assertThat(channel.getString("channelId")).isEqualTo(id);
        assertThat(channel.getString("companyName")).isEqualTo(name + "-2");
        assertThat(channel.getJSONArray("units")).containsExactly("bottle");
        assertThat(channel.getJSONArray("tags")).containsExactly("vip");
        assertThat(channel.getString("payPassword")).isNull();

        // The keyword is the random name, so totalElements is exactly 1, and the count array is
        // expected to hold a single 0.
        JSONObject page = rest.getForObject(URL + "/page?keyword=" + name, JSONObject.class);
        assertThat(page.getJSONObject("page").getIntValue("totalElements")).isEqualTo(1);
        assertThat(page.getJSONArray("count")).containsExactly(0);

        exchange(HttpMethod.DELETE, URL + "/remove", body("id", id), Void.class);
        // After removal the one endpoint answers with no body, which reads as a null String.
        assertThat(rest.getForObject(URL + "/one?id=" + id, String.class)).isNull();
    }

    @Test
    public void channelAdminUpdatesItsOwnChannelWhichTheShopSideReads() {
        String id = rest.postForObject(URL + "/create", body("companyName", "own", "mobile", "13800000001"), String.class);
        // Headers for the admin of this channel with no shop; the channel-side paths take the
        // channel from these headers, so their bodies carry no id.
        HttpHeaders admin = channelAdmin(id, null);
        exchange(HttpMethod.PUT, "/channel/channel/channel/save/unit", body("unit", "kg"), admin, Void.class);
        exchange(HttpMethod.PUT, "/channel/channel/channel/update", body("companyName", "own-2", "area", "north"), admin, Void.class);

        JSONObject own = exchange(HttpMethod.GET, "/channel/channel/channel/one", null, admin, JSONObject.class).getBody();
        assertThat(own.getString("companyName")).isEqualTo("own-2");
        assertThat(own.getJSONArray("units")).containsExactly("kg");

        // The shop side reads by id with a shop set in the headers, and it sees the area written
        // by the channel admin just before.
        JSONObject shopSide = exchange(HttpMethod.GET, "/channel/shop/channel/one?id=" + id, null,
                channelAdmin(id, "shop-1"), JSONObject.class).getBody();
        assertThat(shopSide.getString("area")).isEqualTo("north");

        // A unit made of a single space counts as blank and is refused with 400.
        ResponseEntity<JSONObject> blank = exchange(HttpMethod.PUT, "/channel/channel/channel/save/unit",
                body("unit", " "), admin, JSONObject.class);
        assertThat(blank.getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
    }

    @Test
    public void userSideCreateGivesTheChannelAMainWarehouse() {
        // The user-side endpoints take the shop from a Shop header, here a random one.
        HttpHeaders shop = new HttpHeaders();
        shop.set("Shop", "shop-" + UUID.randomUUID());
        String id = exchange(HttpMethod.POST, "/channel/user/channel/create",
                body("companyName", "by user", "mobile", "13800000002"), shop, String.class).getBody();
        // Creating from the user side gives the channel a non-blank warehouse id, and the later
        // update must keep that same id rather than replace it.
        String warehouseId = channel(id).getString("warehouseId");
        assertThat(warehouseId).isNotBlank();
        exchange(HttpMethod.PUT, "/channel/user/channel/update", body("id", id, "area", "south"), shop, Void.class);
        assertThat(channel(id).getString("warehouseId")).isEqualTo(warehouseId);
    }

    @Test
    public void channelAdminWritesOnlyItsOwnChannelAndNoListShowsThePayPassword() {
        String name = "own-" + UUID.randomUUID();
        String own = rest.postForObject(URL + "/create", body("companyName", name, "mobile", mobile()), String.class);
        String other = rest.postForObject(URL + "/create", body("companyName", "other", "mobile", mobile()), String.class);
        exchange(HttpMethod.PUT, URL + "/set/pay_password", body("id", own, "payPassword", "1111"), Void.class);
        // Admin of own with a shop set, so one set of headers can make both channel-side and
        // shop-side reads.
        HttpHeaders admin = channelAdmin(own, "shop-1");
        // Every list, page and one read on the channel, shop and supplier sides must include the
        // own id and must never include the pay password value 1111.
        for (String read : Arrays.asList("/channel/channel/channel/list", "/channel/channel/channel/page",
                "/channel/shop/channel/one?id=" + own, "/channel/shop/channel/list", "/channel/shop/channel/page",
                URL + "/list?id=" + own, URL + "/page?keyword=" + name)) {
            assertThat(exchange(HttpMethod.GET, read, null, admin, String.class).getBody()).contains(own).doesNotContain("1111");
        }

        // These three writes name other while using own's admin headers. The checks below show
        // that none of them changed other, and that the channel-side remove deleted own, the
        // admin's own channel, whatever id the body named.
        exchange(HttpMethod.PUT, "/channel/channel/channel/set/pay_password", body("id", other, "payPassword", "6666"), admin, Void.class);
        exchange(HttpMethod.PUT, "/channel/shop/channel/update", body("id", other, "area", "north"), admin, Void.class);
        exchange(HttpMethod.DELETE, "/channel/channel/channel/remove", body("id", other), admin, Void.class);
        // Read straight from MongoDB, since no endpoint shows the pay password.
        assertThat(mongoTemplate.findById(other, ChannelEntry.class).getPayPassword()).isNull();
        assertThat(channel(other).getString("companyName")).isEqualTo("other");
        assertThat(rest.getForObject(URL + "/one?id=" + own, String.class)).isNull();
    }
}
