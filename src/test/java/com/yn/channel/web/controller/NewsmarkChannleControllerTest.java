/*
 * Checks channel-side news and newsmarks as seen by a channel admin. The admin's id is read from
 * the Redis entry stored under the admin's token, and a newsmark's receiver must match that id for
 * the admin to see the mark. The tests check that news and marks are visible only within their
 * channel and receiver. They also check that opening a mark's detail marks it READ later rather
 * than at once, and that a bad token is refused with a fixed code.
 */
package com.yn.channel.web.controller;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSONObject;
import com.yn.channel.web.ServiceTest;

import java.util.UUID;

import org.junit.Test;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

public class NewsmarkChannleControllerTest extends ServiceTest {

    private static final String URL = "/channel/channel/newsmark";

    private String adminId(HttpHeaders admin) {
        // Reads the admin's session JSON, stored in Redis under the "channel:token:admin:" prefix
        // plus the Channel-Token header, and takes its id.
        return JSONObject.parseObject(redis.opsForValue().get("channel:token:admin:" + admin.getFirst("Channel-Token")))
                .getString("id");
    }

    @Test
    public void channelNewsAndMarksStayWithTheirChannelAndReceiver() {
        String channel = "channel-" + UUID.randomUUID();
        HttpHeaders admin = channelAdmin(channel, null);
        JSONObject news = new JSONObject();
        news.put("title", "channel news");
        String newsId = exchange(HttpMethod.POST, "/channel/channel/news/create", news, admin, String.class).getBody();
        // The same body, now with its id and a new title, is sent as the update.
        news.put("id", newsId);
        news.put("title", "channel news 2");
        exchange(HttpMethod.PUT, "/channel/channel/news/update", news, admin, Void.class);

        JSONObject read = exchange(HttpMethod.GET, "/channel/channel/news/one?id=" + newsId, null, admin,
                JSONObject.class).getBody();
        assertThat(read.getString("title")).isEqualTo("channel news 2");
        assertThat(read.getString("channelId")).isEqualTo(channel);
        // An admin of another channel reads the same id as an empty body.
        HttpHeaders stranger = channelAdmin("channel-" + UUID.randomUUID(), null);
        assertThat(exchange(HttpMethod.GET, "/channel/channel/news/one?id=" + newsId, null, stranger,
                JSONObject.class).getBody()).isNull();

        JSONObject mark = new JSONObject();
        mark.put("news", newsId);
        mark.put("receiver", adminId(admin));
        String markId = exchange(HttpMethod.POST, URL + "/create", mark, admin, String.class).getBody();
        JSONObject page = exchange(HttpMethod.GET, URL + "/page", null, admin, JSONObject.class).getBody();
        // Newest-first is not asserted, but this new receiver has only this one mark, so it is the
        // first entry.
        assertThat(page.getJSONArray("content").getJSONObject(0).getString("id")).isEqualTo(markId);
        // The other channel's admin sees no marks at all.
        assertThat(exchange(HttpMethod.GET, URL + "/page", null, stranger, JSONObject.class).getBody()
                .getIntValue("totalElements")).isZero();
    }

    @Test
    public void detailMarksTheReceiversNewsmarkRead() throws InterruptedException {
        HttpHeaders admin = channelAdmin("channel-" + UUID.randomUUID(), null);
        JSONObject mark = new JSONObject();
        // The news id is random and never created. A mark is accepted for any news value.
        mark.put("news", "news-" + UUID.randomUUID());
        mark.put("receiver", adminId(admin));
        String markId = rest.postForObject("/channel/supplier/newsmark/create", mark, String.class);

        JSONObject body = new JSONObject();
        body.put("id", markId);
        JSONObject answer = exchange(HttpMethod.PUT, URL + "/detail", body, admin, JSONObject.class).getBody();
        // The detail answers with the mark as it was before this read, so it is still UNREAD.
        assertThat(answer.getString("mark")).isEqualTo("UNREAD");
        // the update is sent without waiting for it
        for (int i = 0; i < 50 && !"READ".equals(markOf(markId)); i++) {
            Thread.sleep(100);
        }
        assertThat(markOf(markId)).isEqualTo("READ");
        assertThat(rest.getForObject("/channel/supplier/newsmark/one?id=" + markId, JSONObject.class)
                .getString("receiver")).isEqualTo(adminId(admin));

        // An unknown mark id gets 200 with an empty body, not an error.
        ResponseEntity<String> unknown = exchange(HttpMethod.PUT, URL + "/detail", body("id", "no-such-mark"), admin, String.class);
        assertThat(unknown.getStatusCode()).isEqualTo(HttpStatus.OK);
        assertThat(unknown.getBody()).isNull();
    }

    /**
     * Reads a mark's state through the supplier endpoint, which needs no channel token.
     */
    private String markOf(String id) {
        return rest.getForObject("/channel/supplier/newsmark/one?id=" + id, JSONObject.class).getString("mark");
    }

    @Test
    public void aWrongTokenIsRefused() {
        HttpHeaders headers = new HttpHeaders();
        headers.set("Channel-Token", "no-such-token");
        ResponseEntity<JSONObject> answer = exchange(HttpMethod.GET, URL + "/page", null, headers, JSONObject.class);
        // A token with no Redis entry is refused with 400 and code "201001".
        assertThat(answer.getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(answer.getBody().getString("code")).isEqualTo("201001");
    }
}
