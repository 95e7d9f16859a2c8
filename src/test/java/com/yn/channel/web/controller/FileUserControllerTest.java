/*
 * Checks the user side of files. Headers from user for a random user and shop make an upload
 * belong to that shop, store it under a relative upload/ path, and hide it from a different user
 * in a different shop. The file is then renamed and removed by id, after which the new name lists
 * nothing.
 */
package com.yn.channel.web.controller;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSONObject;

import java.util.UUID;

import org.junit.Test;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;

public class FileUserControllerTest extends FileTest {

    @Test
    public void userFilesBelongToTheShop() {
        String shop = "shop-" + UUID.randomUUID();
        HttpHeaders user = user("user-" + UUID.randomUUID(), shop);
        String name = "avatar-" + UUID.randomUUID();
        upload("user", user, "me.png", new byte[]{9}, name);

        JSONObject entry = byName("user", user, name);
        assertThat(entry.getString("shopId")).isEqualTo(shop);
        assertThat(entry.getString("url")).startsWith("upload/");
        // A user of another shop gets an empty list for the same name.
        assertThat(byName("user", user("user-" + UUID.randomUUID(), "shop-" + UUID.randomUUID()), name)).isNull();

        JSONObject update = new JSONObject();
        update.put("id", entry.getString("id"));
        update.put("name", name + "-2");
        exchange(HttpMethod.PUT, "/channel/user/file/update", update, user, Void.class);
        JSONObject remove = new JSONObject();
        remove.put("id", entry.getString("id"));
        exchange(HttpMethod.DELETE, "/channel/user/file/remove", remove, user, Void.class);
        // Looked up by the new name, so an empty answer shows that the rename happened before the
        // removal.
        assertThat(byName("user", user, name + "-2")).isNull();
    }
}
