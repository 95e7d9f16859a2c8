/*
 * Checks channel-side file handling in the default local mode through FileTest's upload and byName
 * helpers. One test follows an image through upload, storage on disk, serving over HTTP, update,
 * hiding from another channel and removal by url. The other two check the extension filter and
 * that removal by id needs the owning channel's headers. Each test builds headers for a fresh
 * random channel, so lookups by name see only its own files.
 */
package com.yn.channel.web.controller;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.UUID;

import org.junit.Test;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

/**
 * Files in the default mode, mvc: written to file.local_path and served under file.local_prefix.
 */
public class FileChannelControllerTest extends FileTest {

    @Test
    public void uploadedImageIsStoredServedUpdatedAndRemoved() throws Exception {
        HttpHeaders admin = channelAdmin("channel-" + UUID.randomUUID(), null);
        String name = "logo-" + UUID.randomUUID();
        byte[] bytes = ("png bytes " + name).getBytes(StandardCharsets.UTF_8);

        // The upload answers with the full http url of the stored file, and the extension keeps
        // the case it was given, here .PNG.
        String url = upload("channel", admin, "logo.PNG", bytes, name).getBody();
        assertThat(url).startsWith("http://").endsWith(".PNG");
        JSONObject entry = byName("channel", admin, name);
        // The stored url is relative and starts with upload/, and the returned url is that
        // relative path after a host prefix.
        assertThat(url).endsWith("/" + entry.getString("url"));
        assertThat(entry.getString("url")).startsWith("upload/");
        assertThat(entry.getLongValue("size")).isEqualTo(bytes.length);
        // The relative url is also a path on disk from the working directory, so the stored bytes
        // can be read straight from the file.
        assertThat(Files.readAllBytes(Paths.get(entry.getString("url")))).isEqualTo(bytes);
        // The application serves that same relative path and gives back the uploaded bytes.
        assertThat(rest.getForObject("/" + entry.getString("url"), byte[].class)).isEqualTo(bytes);

        JSONObject update = new JSONObject();
        update.put("id", entry.getString("id"));
        update.put("name", name + "-2");
        update.put("remark", "renamed");
        exchange(HttpMethod.PUT, "/channel/channel/file/update", update, admin, Void.class);
        JSONObject updated = exchange(HttpMethod.GET, "/channel/channel/file/one?id=" + entry.getString("id"), null,
                admin, JSONObject.class).getBody();
        assertThat(updated.getString("remark")).isEqualTo("renamed");
        // Renaming and adding a remark leaves the stored url untouched.
        assertThat(updated.getString("url")).isEqualTo(entry.getString("url"));

        HttpHeaders stranger = channelAdmin("channel-" + UUID.randomUUID(), null);
        // Another channel's admin finds nothing under the new name.
        assertThat(byName("channel", stranger, name + "-2")).isNull();

        JSONObject byUrl = new JSONObject();
        byUrl.put("url", entry.getString("url"));
        // Removal here goes by the stored relative url, not by id.
        exchange(HttpMethod.DELETE, "/channel/channel/file/remove_by_url", byUrl, admin, Void.class);
        assertThat(byName("channel", admin, name + "-2")).isNull();
    }

    @Test
    public void onlyJpgAndPngAreTaken() {
        HttpHeaders admin = channelAdmin("channel-" + UUID.randomUUID(), null);
        ResponseEntity<String> answer = upload("channel", admin, "notes.txt", new byte[]{1}, "notes");
        assertThat(answer.getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
        // The exact refusal text is compared as a whole string.
        assertThat(answer.getBody()).isEqualTo("不合法的文件类型,必须为jpg|png");
    }

    @Test
    public void removeByIdLeavesOtherChannelsFiles() {
        HttpHeaders admin = channelAdmin("channel-" + UUID.randomUUID(), null);
        String name = "mine-" + UUID.randomUUID();
        upload("channel", admin, "a.jpg", new byte[]{1, 2}, name);
        String id = byName("channel", admin, name).getString("id");

        JSONObject remove = new JSONObject();
        remove.put("id", id);
        // The id is right but the headers belong to another channel, so the file stays; only the
        // owner's headers remove it below.
        exchange(HttpMethod.DELETE, "/channel/channel/file/remove", remove,
                channelAdmin("channel-" + UUID.randomUUID(), null), Void.class);
        assertThat(byName("channel", admin, name)).isNotNull();
        exchange(HttpMethod.DELETE, "/channel/channel/file/remove", remove, admin, Void.class);
        assertThat(byName("channel", admin, name)).isNull();
    }
}
