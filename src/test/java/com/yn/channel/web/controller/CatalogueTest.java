package com.yn.channel.web.controller;

import com.alibaba.fastjson.JSON;
import com.yn.channel.query.entry.ShopEntry;
import com.yn.channel.query.repository.ShopEntryRepository;
import com.yn.channel.web.ServiceTest;

import java.util.UUID;

import org.junit.Before;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

/**
 * Base of the catalogue tests: each test class works in a channel of its own, with shops stored as
 * the shop listener stores them.
 */
public abstract class CatalogueTest extends ServiceTest {

    @Autowired
    ShopEntryRepository shopEntryRepository;

    protected final String channelId = "channel-" + UUID.randomUUID();

    /** Headers of an admin of channelId */
    protected HttpHeaders admin;

    @Before
    public void login() {
        admin = channelAdmin(channelId, null);
    }

    protected String shop(String channelId) {
        ShopEntry shop = new ShopEntry();
        shop.setId("shop-" + UUID.randomUUID());
        shop.setTenantId("yn");
        shop.setChannelId(channelId);
        return shopEntryRepository.save(shop).getId();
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
