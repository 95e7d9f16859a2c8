package com.yn.channel.web;

import java.io.File;

import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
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

    protected <T> ResponseEntity<T> exchange(HttpMethod method, String url, Object body, HttpHeaders headers,
                                             Class<T> type) {
        return rest.exchange(url, method, new HttpEntity<>(body, headers), type);
    }

    protected <T> ResponseEntity<T> exchange(HttpMethod method, String url, Object body, Class<T> type) {
        return exchange(method, url, body, new HttpHeaders(), type);
    }
}
