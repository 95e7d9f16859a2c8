/*
 * Runs the upload path with fileUploadModel set to fastdfs and file.domain set to a local HTTP
 * port, so files go to a FastDFS store instead of local disk. The stored url is a group1/M00/
 * path, and the returned url is http, the domain and that path. Fetching the returned url with a
 * separate RestTemplate shows the store serves the bytes. After removal by id, the same fetch must
 * end in a 404.
 */
package com.yn.channel.web.controller;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.junit.Test;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.test.context.TestPropertySource;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

/**
 * Files in fastdfs mode, through the FastDFS stand-in, whose HTTP port serves the stored files.
 */
@TestPropertySource(properties = {"fileUploadModel=fastdfs", "file.domain=127.0.0.1:8888"})
public class FileFastdfsModeTest extends FileTest {

    @Test
    public void uploadStoresInFastdfsAndRemoveDeletesThere() {
        HttpHeaders admin = channelAdmin("channel-" + UUID.randomUUID(), null);
        String name = "dfs-" + UUID.randomUUID();
        byte[] bytes = name.getBytes(StandardCharsets.UTF_8);

        String url = upload("channel", admin, "a.png", bytes, name).getBody();
        JSONObject entry = byName("channel", admin, name);
        assertThat(entry.getString("url")).startsWith("group1/M00/").endsWith(".png");
        assertThat(url).isEqualTo("http://127.0.0.1:8888/" + entry.getString("url"));
        // A new RestTemplate is used because the url is absolute and points at the store, not at
        // the application.
        assertThat(new RestTemplate().getForObject(url, byte[].class)).isEqualTo(bytes);

        JSONObject remove = new JSONObject();
        remove.put("id", entry.getString("id"));
        exchange(HttpMethod.DELETE, "/channel/channel/file/remove", remove, admin, Void.class);
        assertThat(byName("channel", admin, name)).isNull();
        // A successful fetch fails the test; only a client error with status 404 passes.
        try {
            new RestTemplate().getForObject(url, byte[].class);
            throw new AssertionError("still served: " + url);
        } catch (HttpClientErrorException e) {
            assertThat(e.getStatusCode()).isEqualTo(HttpStatus.NOT_FOUND);
        }
    }
}
