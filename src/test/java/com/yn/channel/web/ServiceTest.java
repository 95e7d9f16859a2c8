package com.yn.channel.web;

import com.alibaba.fastjson.JSONObject;
import com.yn.channel.common.consts.CacheConsts;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.UUID;

import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.junit4.SpringRunner;

/**
 * Base of the tests that run through the started service: its hosts come from scripts/hosts.sh.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = Application.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public abstract class ServiceTest {

    static {
        try {
            Process hosts = new ProcessBuilder("bash", "scripts/hosts.sh").directory(new File("."))
                    .inheritIO().start();
            if (hosts.waitFor() != 0) {
                throw new IllegalStateException("scripts/hosts.sh failed");
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Autowired
    protected TestRestTemplate rest;

    @Autowired
    protected StringRedisTemplate redis;

    /** A JSON body of the given keys and values, in turn */
    protected static JSONObject body(Object... keysAndValues) {
        JSONObject body = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            body.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return body;
    }

    /** A mobile number no other test uses */
    protected static String mobile() {
        return "13" + System.nanoTime() % 1000000000L;
    }

    /**
     * Headers of a channel admin of channelId (and of shopId when not null), its token stored in
     * Redis as the admin login stores it.
     */
    protected HttpHeaders channelAdmin(String channelId, String shopId) {
        JSONObject admin = new JSONObject();
        admin.put("id", "admin-" + UUID.randomUUID());
        admin.put("tenantId", "yn");
        admin.put("channelId", channelId);
        String token = UUID.randomUUID().toString();
        redis.opsForValue().set(CacheConsts.TOKEN_ADMIN(token), admin.toJSONString());
        HttpHeaders headers = new HttpHeaders();
        headers.set("Channel-Token", token);
        if (shopId != null) {
            headers.set("Shop", shopId);
        }
        return headers;
    }

    /**
     * Headers of user userId in shop shopId, its token stored in Redis as the user login stores it.
     */
    protected HttpHeaders user(String userId, String shopId) {
        JSONObject user = new JSONObject();
        user.put("id", userId);
        user.put("tenantId", "yn");
        user.put("shopId", shopId);
        String token = UUID.randomUUID().toString();
        redis.opsForValue().set(CacheConsts.TOKEN_USER(token), user.toJSONString());
        HttpHeaders headers = new HttpHeaders();
        headers.set("User-Token", token);
        headers.set("Shop", shopId);
        return headers;
    }

    /**
     * The last code that the SMS gateway stand-in made for mobile, read from its log.
     */
    protected String smsCode(String mobile) throws Exception {
        List<String> lines = Files.readAllLines(Paths.get("/tmp/channel-sms.log"));
        String code = null;
        for (String line : lines) {
            if (line.startsWith("sms code " + mobile + " ")) {
                code = line.substring(line.lastIndexOf(' ') + 1);
            }
        }
        return code;
    }

    protected <T> ResponseEntity<T> exchange(HttpMethod method, String url, Object body, HttpHeaders headers,
                                             Class<T> type) {
        return rest.exchange(url, method, new HttpEntity<>(body, headers), type);
    }

    protected <T> ResponseEntity<T> exchange(HttpMethod method, String url, Object body, Class<T> type) {
        return exchange(method, url, body, new HttpHeaders(), type);
    }
}
