/*
 * Runs one create, update, read and remove cycle against the refund and exchange endpoints of the
 * channel, shop and user sides, each with the matching headers inherited from `TradeTest`.
 */
package com.yn.channel.web.controller;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;

/**
 * Refunds and exchanges on the channel, shop and user sides.
 */
public class RefundExchangeControllerTest extends TradeTest {

    /**
     * The update sends `orderId` and `remark` but no `description`, and the read-back expects
     * `description` to be null, so an update replaces the whole entry. The page for "o-1" must
     * hold exactly this entry, and after the removal `one` answers with an empty body.
     */
    private void createUpdateRemove(String url, HttpHeaders headers) {
        String id = post(url + "/create", new JSONObject().fluentPut("orderId", "o-1").fluentPut("description", "broken"), headers);
        call(HttpMethod.PUT, url + "/update", new JSONObject().fluentPut("id", id).fluentPut("orderId", "o-1").fluentPut("remark", "seen"), headers);
        JSONObject entry = exchange(HttpMethod.GET, url + "/one?id=" + id, null, headers, JSONObject.class).getBody();
        assertThat(entry.getString("remark")).isEqualTo("seen");
        assertThat(entry.getString("description")).isNull();
        assertThat(exchange(HttpMethod.GET, url + "/page?orderId=o-1", null, headers, JSONObject.class).getBody().getJSONArray("content")).hasSize(1);
        call(HttpMethod.DELETE, url + "/remove", new JSONObject().fluentPut("id", id), headers);
        assertThat(call(HttpMethod.GET, url + "/one?id=" + id, null, headers).getBody()).isNull();
        // An empty create body is refused with a validation error that names `orderId`.
        assertThat(exchange(HttpMethod.POST, url + "/create", new JSONObject(), headers, JSONObject.class).getBody().getString("error")).contains("orderId");
    }

    @Test
    public void refundsOnEachSide() {
        // The same cycle runs on each side in turn. A side's page only counts that side's entries
        // for "o-1", since each side expects exactly one.
        createUpdateRemove("/channel/channel/refund", admin);
        createUpdateRemove("/channel/shop/refund", shopAdmin);
        createUpdateRemove("/channel/user/refund", user);
    }

    @Test
    public void exchangesOnEachSide() {
        createUpdateRemove("/channel/channel/exchange", admin);
        createUpdateRemove("/channel/shop/exchange", shopAdmin);
        createUpdateRemove("/channel/user/exchange", user);
    }
}
