/*
 * Exercises distribution plans on the channel side and the shop side through CatalogueTest's post,
 * call and get helpers and its admin headers and channelId. The channel test takes a plan through
 * create, rename, a page filtered by the new name, and remove. The shop test checks that a plan
 * carries the creating shop's id and is hidden from another shop's admin. It also checks that a
 * blank name is refused with 400 and an error naming the field.
 */
package com.yn.channel.web.controller;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

public class DistributionControllerTest extends CatalogueTest {

    @Test
    public void channelDistributionIsCreatedUpdatedAndRemoved() {
        String id = post("/channel/channel/distribution/create", new JSONObject().fluentPut("name", "Plan A"), admin);
        call(HttpMethod.PUT, "/channel/channel/distribution/update", new JSONObject().fluentPut("id", id).fluentPut("name", "Plan B"), admin);

        // The page is filtered by the new name, so a single hit shows that the rename took effect;
        // its channelId must be the admin's channel.
        JSONObject page = get("/channel/channel/distribution/page?name=Plan B", admin);
        assertThat(page.getIntValue("totalElements")).isEqualTo(1);
        assertThat(page.getJSONArray("content").getJSONObject(0).getString("channelId")).isEqualTo(channelId);

        call(HttpMethod.DELETE, "/channel/channel/distribution/remove", new JSONObject().fluentPut("id", id), admin);
        assertThat((Object) get("/channel/channel/distribution/one?id=" + id, admin)).isNull();
    }

    @Test
    public void shopDistributionBelongsToTheShopAndBlankNameIsRefused() {
        String shop = shop(channelId);
        HttpHeaders shopAdmin = channelAdmin(channelId, shop);
        String id = post("/channel/shop/distribution/create", new JSONObject().fluentPut("name", "Shop plan"), shopAdmin);
        assertThat(this.<JSONObject>get("/channel/shop/distribution/one?id=" + id, shopAdmin).getString("shopId")).isEqualTo(shop);
        // Headers built from a second shop(channelId) call must not see this shop's plan.
        assertThat((Object) get("/channel/shop/distribution/one?id=" + id, channelAdmin(channelId, shop(channelId)))).isNull();

        ResponseEntity<JSONObject> answer = exchange(HttpMethod.POST, "/channel/shop/distribution/create",
                new JSONObject().fluentPut("name", ""), shopAdmin, JSONObject.class);
        assertThat(answer.getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
        // The error text names the field that was refused.
        assertThat(answer.getBody().getString("error")).contains("name");
    }
}
