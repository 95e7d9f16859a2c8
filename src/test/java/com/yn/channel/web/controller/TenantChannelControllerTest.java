/*
 * Exercises tenant management by a channel admin and menu management on the channel and user
 * sides, going through the HTTP endpoints and checking results by reading them back. The tenant
 * test uses a fresh channel id, so its list is empty once its one tenant is removed. Another
 * channel's admin gets nothing back for the same id. The menu test makes names unique with a UUID
 * so name filters match only its own rows. It then checks that a user-side menu takes its shop
 * from the Shop header.
 */
package com.yn.channel.web.controller;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.yn.channel.web.ServiceTest;

import java.util.Arrays;
import java.util.UUID;

import org.junit.Test;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;

/**
 * Tenants of a channel, and menus on the channel and user sides.
 */
public class TenantChannelControllerTest extends ServiceTest {

    @Test
    public void channelAdminManagesTenantsOfItsChannel() {
        HttpHeaders admin = channelAdmin("channel-" + UUID.randomUUID(), null);
        // The create answer body is the new tenant's id.
        String id = exchange(HttpMethod.POST, "/channel/channel/tenant/create", body("name", "t1"), admin, String.class).getBody();
        exchange(HttpMethod.PUT, "/channel/channel/tenant/update", body("id", id, "name", "t2"), admin, Void.class);
        assertThat(exchange(HttpMethod.GET, "/channel/channel/tenant/one?id=" + id, null, admin, JSONObject.class)
                .getBody().getString("name")).isEqualTo("t2");
        // An admin of another channel asks for the same id and gets an empty body.
        assertThat(exchange(HttpMethod.GET, "/channel/channel/tenant/one?id=" + id, null,
                channelAdmin("other", null), String.class).getBody()).isNull();

        exchange(HttpMethod.DELETE, "/channel/channel/tenant/remove", body("id", id), admin, Void.class);
        // The channel id is fresh for this test, so after the one tenant is removed the list has
        // nothing in it.
        assertThat(exchange(HttpMethod.GET, "/channel/channel/tenant/list", null, admin, JSONArray.class).getBody()).isEmpty();
    }

    @Test
    public void menusAreCreatedImportedUpdatedAndRemoved() {
        String name = "menu-" + UUID.randomUUID();
        String id = rest.postForObject("/channel/channel/menu/create", body("name", name), String.class);
        // A menu created without an image reads back with an empty string, not null.
        assertThat(rest.getForObject("/channel/channel/menu/one?id=" + id, JSONObject.class).getString("image")).isEmpty();

        exchange(HttpMethod.POST, "/channel/channel/menu/import",
                Arrays.asList(body("name", name + "-a"), body("name", name + "-b")), String.class);
        exchange(HttpMethod.PUT, "/channel/channel/menu/update", body("id", id, "name", name + "-c", "uri", "c"), Void.class);
        // The name carries a UUID, so the filter on the imported "-a" name matches exactly that
        // one menu.
        assertThat(rest.getForObject("/channel/channel/menu/list?name=" + name + "-a", JSONArray.class)).hasSize(1);
        assertThat(rest.getForObject("/channel/channel/menu/one?id=" + id, JSONObject.class).getString("uri")).isEqualTo("c");

        exchange(HttpMethod.DELETE, "/channel/channel/menu/remove", body("id", id), Void.class);
        assertThat(rest.getForObject("/channel/channel/menu/one?id=" + id, String.class)).isNull();

        // Only a Shop header is sent here, with no admin or user headers.
        HttpHeaders shop = new HttpHeaders();
        shop.set("Shop", "shop-" + UUID.randomUUID());
        exchange(HttpMethod.POST, "/supplier/user/menu/create", body("name", "mine"), shop, String.class);
        JSONArray mine = exchange(HttpMethod.GET, "/supplier/user/menu/list", null, shop, JSONArray.class).getBody();
        assertThat(mine).hasSize(1);
        // The stored menu's shopId equals the Shop header value, so the shop comes from the
        // request headers.
        assertThat(mine.getJSONObject(0).getString("shopId")).isEqualTo(shop.getFirst("Shop"));
    }
}
