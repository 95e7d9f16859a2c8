package com.yn.channel.web.controller;

import com.alibaba.fastjson.JSON;
import com.yn.channel.web.ServiceTest;

import java.util.UUID;

import org.junit.Before;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

/**
 * Base of the catalogue tests: each test class works in a channel of its own, with shops made by
 * the channel's shop endpoint.
 */
public abstract class CatalogueTest extends ServiceTest {

    protected final String channelId = "channel-" + UUID.randomUUID();

    /** Headers of an admin of channelId */
    protected HttpHeaders admin;

    @Before
    public void login() {
        admin = channelAdmin(channelId, null);
    }

    protected String shop(String channelId) {
        return post("/channel/channel/shop/create", body("shopName", "shop-" + UUID.randomUUID()), channelAdmin(channelId, null));
    }

    protected ResponseEntity<String> call(HttpMethod method, String url, Object body, HttpHeaders headers) {
        return exchange(method, url, body, headers, String.class);
    }

    protected String post(String url, Object body, HttpHeaders headers) {
        return call(HttpMethod.POST, url, body, headers).getBody();
    }

    @SuppressWarnings("unchecked")
    protected <T> T get(String url, HttpHeaders headers) {
        return (T) JSON.parse(call(HttpMethod.GET, url, null, headers).getBody());
    }
}
