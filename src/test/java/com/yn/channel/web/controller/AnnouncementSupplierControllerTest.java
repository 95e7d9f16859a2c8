/*
 * Drives the supplier announcement endpoints through HTTP. An entry is created, read back, paged,
 * toggled between published and unpublished, removed, and checked for refusals. Bad input must
 * answer 400 with the advice's message, error text and code. Random UUID titles and ids keep each
 * test's entries separate in a shared store.
 */
package com.yn.channel.web.controller;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSONObject;
import com.yn.channel.web.ServiceTest;

import java.util.Collections;
import java.util.UUID;

import org.junit.Test;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

public class AnnouncementSupplierControllerTest extends ServiceTest {

    private static final String URL = "/channel/supplier/announcement";

    /**
     * Returns the response body of create, which the tests treat as the generated id; a null
     * status is posted as given.
     */
    private String create(String title, String status) {
        JSONObject body = new JSONObject();
        body.put("title", title);
        body.put("content", "body of " + title);
        body.put("status", status);
        return rest.postForObject(URL + "/create", body, String.class);
    }

    /**
     * An absent id comes back as an empty body, so removal is checked with isNull.
     */
    private JSONObject one(String id) {
        return rest.getForObject(URL + "/one?id=" + id, JSONObject.class);
    }

    @Test
    public void createdAnnouncementIsReadBackWithTheTenant() {
        String title = "notice-" + UUID.randomUUID();
        String id = create(title, "PUBLISHED");

        JSONObject entry = one(id);
        assertThat(entry.getString("title")).isEqualTo(title);
        // The body carries no tenantId, so the service fills it in on create.
        assertThat(entry.getString("tenantId")).isEqualTo("yn");
        // Creating an entry already PUBLISHED stamps its publish time.
        assertThat(entry.getDate("publishTime")).isNotNull();

        JSONObject page = rest.getForObject(URL + "/page?title=" + title, JSONObject.class);
        assertThat(page.getIntValue("totalElements")).isEqualTo(1);
        // Page entries are summaries, so content is null even though create stored a body.
        assertThat(page.getJSONArray("content").getJSONObject(0).getString("content")).isNull();
    }

    @Test
    public void blankTitleGetsTheAdviceBody() {
        JSONObject body = new JSONObject();
        body.put("title", " ");
        // exchange keeps the 400 response, so its status and body can be checked instead of
        // raising an error.
        ResponseEntity<JSONObject> answer = exchange(HttpMethod.POST, URL + "/create", body, JSONObject.class);

        assertThat(answer.getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(answer.getBody().getString("message")).isEqualTo("非法的参数");
        // The error text names the field that failed validation, here the blank title.
        assertThat(answer.getBody().getString("error")).contains("title");
    }

    @Test
    public void updateStatusTogglesTheStoredStatus() {
        String id = create("toggle-" + UUID.randomUUID(), "UNPUBLISHED");
        JSONObject body = new JSONObject();
        body.put("id", id);

        // The body holds only the id: the endpoint flips the stored status, UNPUBLISHED to
        // PUBLISHED, and sets a publish time.
        exchange(HttpMethod.PUT, URL + "/update/status", body, Void.class);
        assertThat(one(id).getString("status")).isEqualTo("PUBLISHED");
        assertThat(one(id).getDate("publishTime")).isNotNull();

        // A second flip goes back to UNPUBLISHED and leaves the content untouched.
        exchange(HttpMethod.PUT, URL + "/update/status", body, Void.class);
        assertThat(one(id).getString("status")).isEqualTo("UNPUBLISHED");
        assertThat(one(id).getString("content")).startsWith("body of");
    }

    @Test
    public void updateStatusPublishesAnAnnouncementCreatedWithoutStatus() {
        // A missing status is flipped like UNPUBLISHED, so one toggle publishes it.
        String id = create("plain-" + UUID.randomUUID(), null);
        exchange(HttpMethod.PUT, URL + "/update/status", body("id", id), Void.class);
        assertThat(one(id).getString("status")).isEqualTo("PUBLISHED");
    }

    @Test
    public void removeTakesIdsOrIdAndRefusesNeither() {
        String first = create("remove-" + UUID.randomUUID(), "PUBLISHED");
        JSONObject body = new JSONObject();
        body.put("ids", Collections.singletonList(first));
        // Removal by a list of ids; the entry then reads as null.
        exchange(HttpMethod.DELETE, URL + "/remove", body, Void.class);
        assertThat(one(first)).isNull();

        // A body with neither ids nor id is refused with code 101002.
        ResponseEntity<JSONObject> answer = exchange(HttpMethod.DELETE, URL + "/remove", new JSONObject(), JSONObject.class);
        assertThat(answer.getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(answer.getBody().getString("code")).isEqualTo("101002");
    }

    @Test
    public void secondCreateWithTheSameIdIsRefused() {
        JSONObject body = new JSONObject();
        // A client-chosen id is accepted once; the second create with the same id answers 400.
        body.put("id", "fixed-" + UUID.randomUUID());
        body.put("title", "twice");
        rest.postForObject(URL + "/create", body, String.class);

        ResponseEntity<JSONObject> answer = exchange(HttpMethod.POST, URL + "/create", body, JSONObject.class);
        assertThat(answer.getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(answer.getBody().getString("message")).isEqualTo("Id已存在");
    }
}
