/*
 * Checks member handling through the shop, channel and user endpoints. Each side is reached with
 * headers for a made-up channel, shop or user, so the data of one test cannot match another. The
 * tests check three rules: a shop keeps one member per mobile, a member is visible or hidden
 * according to the caller's channel or shop, and a blank mobile is refused.
 */
package com.yn.channel.web.controller;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.yn.channel.web.ServiceTest;

import java.util.UUID;

import org.junit.Test;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

/**
 * Members from the channel, shop and user sides.
 */
public class MemberControllerTest extends ServiceTest {

    /**
     * Builds the minimal create or update body: a name and a mobile.
     */
    private static JSONObject member(String name, String mobile) {
        JSONObject body = new JSONObject();
        body.put("name", name);
        body.put("mobile", mobile);
        return body;
    }

    @Test
    public void shopCreatesOneMemberPerMobileAndFindsItByMobile() {
        String channelId = "channel-" + UUID.randomUUID();
        String shopId = "shop-" + UUID.randomUUID();
        HttpHeaders shop = channelAdmin(channelId, shopId);
        // A mobile built from nanoTime so that the one-per-mobile check does not hit a member left
        // by an earlier run.
        String mobile = "139" + System.nanoTime();

        String first = exchange(HttpMethod.POST, "/channel/shop/member/create", member("a", mobile), shop, String.class).getBody();
        // A second create with the same mobile returns the first member's id instead of making a
        // new one.
        String second = exchange(HttpMethod.POST, "/channel/shop/member/create", member("b", mobile), shop, String.class).getBody();
        assertThat(second).isEqualTo(first);
        // A create with only a mobile, no name; the lookup below still finds name "b", so this
        // call did not blank the stored name.
        exchange(HttpMethod.POST, "/channel/shop/member/create", body("mobile", mobile), shop, String.class);

        JSONObject found = exchange(HttpMethod.GET, "/channel/shop/member/one/mobile?mobile=" + mobile, null, shop, JSONObject.class).getBody();
        assertThat(found.getString("name")).isEqualTo("b");
        assertThat(found.getString("shopId")).isEqualTo(shopId);
        // The channel-side list, under the same channel with no shop, sees the shop's member
        // exactly once.
        JSONArray inChannel = exchange(HttpMethod.GET, "/channel/channel/member/list?mobile=" + mobile, null,
                channelAdmin(channelId, null), JSONArray.class).getBody();
        assertThat(inChannel).hasSize(1);

        // An empty mobile parameter on the lookup is answered with 400.
        ResponseEntity<JSONObject> blank = exchange(HttpMethod.GET, "/channel/shop/member/one/mobile?mobile=", null, shop, JSONObject.class);
        assertThat(blank.getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
    }

    @Test
    public void channelUpdatesAndRemovesAndUserSideStaysInItsShop() {
        HttpHeaders channel = channelAdmin("channel-" + UUID.randomUUID(), null);
        String id = exchange(HttpMethod.POST, "/channel/channel/member/create", member("c", "138"), channel, String.class).getBody();
        JSONObject update = member("renamed", "138");
        update.put("id", id);
        exchange(HttpMethod.PUT, "/channel/channel/member/update", update, channel, Void.class);
        assertThat(exchange(HttpMethod.GET, "/channel/channel/member/one?id=" + id, null, channel, JSONObject.class)
                .getBody().getString("name")).isEqualTo("renamed");
        // The update body is reused for removal because it carries the member's id.
        exchange(HttpMethod.DELETE, "/channel/channel/member/remove", update, channel, Void.class);
        // After removal the lookup answers with an empty body rather than an error status.
        assertThat(exchange(HttpMethod.GET, "/channel/channel/member/one?id=" + id, null, channel, JSONObject.class).getBody()).isNull();

        // User-side members are scoped to the user's shop. The same id read under a user of
        // another shop gives no body.
        HttpHeaders user = user("user-" + UUID.randomUUID(), "shop-" + UUID.randomUUID());
        String own = exchange(HttpMethod.POST, "/channel/user/member/create", member("d", "137"), user, String.class).getBody();
        assertThat(exchange(HttpMethod.GET, "/channel/user/member/one?id=" + own, null, user, JSONObject.class).getBody()).isNotNull();
        HttpHeaders otherShop = user("user-" + UUID.randomUUID(), "shop-" + UUID.randomUUID());
        assertThat(exchange(HttpMethod.GET, "/channel/user/member/one?id=" + own, null, otherShop, JSONObject.class).getBody()).isNull();

        // An empty mobile on create answers with an error text that names the field.
        ResponseEntity<JSONObject> blank = exchange(HttpMethod.POST, "/channel/channel/member/create", member("e", ""), channel, JSONObject.class);
        assertThat(blank.getBody().getString("error")).contains("mobile");
    }
}
