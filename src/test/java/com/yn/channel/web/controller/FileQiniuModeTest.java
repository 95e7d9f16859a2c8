/*
 * Runs the upload path with fileUploadModel set to qiniu, where the stored url is the full http
 * url on a local port rather than a relative path. The test fetches the bytes back from that url.
 * It then removes the entry by the same full url and checks that the listing no longer finds it.
 */
package com.yn.channel.web.controller;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.junit.Test;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.test.context.TestPropertySource;
import org.springframework.web.client.RestTemplate;

/**
 * Files in qiniu mode, through the Qiniu stand-in: the stored url is the full one.
 */
@TestPropertySource(properties = "fileUploadModel=qiniu")
public class FileQiniuModeTest extends FileTest {

    @Test
    public void uploadStoresInQiniuAndRemoveByUrlDropsTheEntry() {
        HttpHeaders admin = channelAdmin("channel-" + UUID.randomUUID(), null);
        String name = "qiniu-" + UUID.randomUUID();
        byte[] bytes = name.getBytes(StandardCharsets.UTF_8);

        String url = upload("channel", admin, "a.jpg", bytes, name).getBody();
        assertThat(url).startsWith("http://127.0.0.1:18011/").endsWith(".jpg");
        // In this mode the entry's url equals the url the upload returned, with nothing stripped.
        assertThat(byName("channel", admin, name).getString("url")).isEqualTo(url);
        assertThat(new RestTemplate().getForObject(url, byte[].class)).isEqualTo(bytes);

        JSONObject byUrl = new JSONObject();
        byUrl.put("url", url);
        // Removal by url takes the full url here, since that is what was stored.
        exchange(HttpMethod.DELETE, "/channel/channel/file/remove_by_url", byUrl, admin, Void.class);
        assertThat(byName("channel", admin, name)).isNull();
    }
}
