/*
 * Base for the file tests, giving them a multipart upload and a lookup by name on the channel,
 * shop or user side. Both are built on ServiceTest's exchange helper. The side string goes into
 * /channel/side/file/..., so every side shares one path scheme.
 */
package com.yn.channel.web.controller;

import com.alibaba.fastjson.JSONObject;
import com.yn.channel.web.ServiceTest;

import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * Uploads and reads of files on the channel, shop and user sides.
 */
public abstract class FileTest extends ServiceTest {

    /** Uploads bytes as fileName with the name field name to URL/upload of side. */
    protected ResponseEntity<String> upload(String side, HttpHeaders headers, String fileName,
                                             byte[] bytes, String name) {
        MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
        // ByteArrayResource has no filename of its own, so getFilename is overridden to give the
        // part the file name, whose extension the server checks.
        form.add("file", new ByteArrayResource(bytes) {
            @Override
            public String getFilename() {
                return fileName;
            }
        });
        form.add("name", name);
        HttpHeaders multipart = new HttpHeaders();
        // The caller's headers are copied into a new object before the content type is set, so the
        // caller's object stays fit for the JSON calls it is used for later.
        multipart.putAll(headers);
        multipart.setContentType(MediaType.MULTIPART_FORM_DATA);
        return exchange(HttpMethod.POST, "/channel/" + side + "/file/upload", form, multipart, String.class);
    }

    /**
     * Lists the side's files filtered by name and returns the first hit, or null when the list is
     * empty; tests pass names with random UUIDs, so the first hit is their own file.
     */
    protected JSONObject byName(String side, HttpHeaders headers, String name) {
        JSONObject[] found = exchange(HttpMethod.GET, "/channel/" + side + "/file/list?name=" + name, null,
                headers, JSONObject[].class).getBody();
        return found.length == 0 ? null : found[0];
    }
}
