/*
 * Checks that a file uploaded on the shop side records both the shop and the channel taken from
 * the admin headers. It also checks that the admin of another shop in the same channel cannot list
 * the file, and that the owner can remove it by its stored url.
 */
package com.yn.channel.web.controller;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSONObject;

import java.util.UUID;

import org.junit.Test;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;

public class FileShopControllerTest extends FileTest {

    @Test
    public void shopFilesBelongToTheShop() {
        String channel = "channel-" + UUID.randomUUID();
        String shop = "shop-" + UUID.randomUUID();
        HttpHeaders admin = channelAdmin(channel, shop);
        String name = "shop-logo-" + UUID.randomUUID();
        upload("shop", admin, "logo.jpg", new byte[]{7, 7}, name);

        JSONObject entry = byName("shop", admin, name);
        assertThat(entry.getString("shopId")).isEqualTo(shop);
        assertThat(entry.getString("channelId")).isEqualTo(channel);
        // Same channel but a different random shop: the listing is scoped to the shop, so nothing
        // comes back.
        assertThat(byName("shop", channelAdmin(channel, "shop-" + UUID.randomUUID()), name)).isNull();

        JSONObject byUrl = new JSONObject();
        byUrl.put("url", entry.getString("url"));
        exchange(HttpMethod.DELETE, "/channel/shop/file/remove_by_url", byUrl, admin, Void.class);
        assertThat(byName("shop", admin, name)).isNull();
    }
}
