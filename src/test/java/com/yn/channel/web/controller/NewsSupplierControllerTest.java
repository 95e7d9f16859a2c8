/*
 * Checks supplier-side news and their newsmarks, which record per-receiver read state. The helpers
 * create a news item and a mark on it through the supplier endpoints and return the ids from the
 * bodies. The first test checks how a news item reports its receivers and unread receivers, and
 * how the page filters and trims entries. The second checks that removing a news item also removes
 * its marks but leaves the marks of other news alone.
 */
package com.yn.channel.web.controller;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSONObject;
import com.yn.channel.web.ServiceTest;

import java.util.Collections;
import java.util.UUID;

import org.junit.Test;
import org.springframework.http.HttpMethod;

public class NewsSupplierControllerTest extends ServiceTest {

    private static final String URL = "/channel/supplier/news";

    /**
     * The response body is the new news id.
     */
    private String createNews(String title) {
        JSONObject body = new JSONObject();
        body.put("title", title);
        body.put("content", "content of " + title);
        return rest.postForObject(URL + "/create", body, String.class);
    }

    /**
     * mark may be null; the first test treats a null mark as unread.
     */
    private String mark(String news, String receiver, String mark) {
        JSONObject body = new JSONObject();
        body.put("news", news);
        body.put("receiver", receiver);
        body.put("mark", mark);
        return rest.postForObject("/channel/supplier/newsmark/create", body, String.class);
    }

    @Test
    public void oneTellsReceiversAndUnreadsOfTheNews() {
        String title = "news-" + UUID.randomUUID();
        String news = createNews(title);
        String reader = "reader-" + UUID.randomUUID();
        String newcomer = "newcomer-" + UUID.randomUUID();
        mark(news, reader, "READ");
        // The newcomer's mark is created with no mark value, so it should count as unread.
        String unread = mark(news, newcomer, null);

        JSONObject one = rest.getForObject(URL + "/one?id=" + news, JSONObject.class);
        // News created through the supplier side report the sender "System" and get a time stamp.
        assertThat(one.getJSONObject("news").getString("sender")).isEqualTo("System");
        assertThat(one.getJSONObject("news").getDate("time")).isNotNull();
        assertThat(one.getJSONArray("receivers")).containsExactlyInAnyOrder(reader, newcomer);
        // Only the receiver whose mark is not READ appears among the unreads.
        assertThat(one.getJSONArray("unreads")).containsExactly(newcomer);

        JSONObject mark = rest.getForObject("/channel/supplier/newsmark/one?id=" + unread, JSONObject.class);
        assertThat(mark.getJSONObject("news").getString("title")).isEqualTo(title);

        // sender=Sys still matches "System", so the sender filter takes a partial value. The
        // unique title narrows the result to one entry.
        JSONObject page = rest.getForObject(URL + "/page?title=" + title + "&sender=Sys", JSONObject.class);
        assertThat(page.getIntValue("totalElements")).isEqualTo(1);
        // Page entries leave out the content, which "one" does return.
        assertThat(page.getJSONArray("content").getJSONObject(0).getString("content")).isNull();
    }

    @Test
    public void removingNewsRemovesItsNewsmarks() {
        String news = createNews("gone-" + UUID.randomUUID());
        String mark = mark(news, "receiver-" + UUID.randomUUID(), null);
        String other = mark(createNews("kept-" + UUID.randomUUID()), "receiver-" + UUID.randomUUID(), null);

        JSONObject body = new JSONObject();
        body.put("ids", Collections.singletonList(news));
        // The delete takes a list of ids, here a list holding only this news item.
        exchange(HttpMethod.DELETE, URL + "/remove", body, Void.class);

        // A removed news item still answers "one" with a body, but with no "news" in it.
        assertThat(rest.getForObject(URL + "/one?id=" + news, JSONObject.class).get("news")).isNull();
        assertThat(rest.getForObject("/channel/supplier/newsmark/one?id=" + mark, JSONObject.class)).isNull();
        assertThat(rest.getForObject("/channel/supplier/newsmark/one?id=" + other, JSONObject.class)).isNotNull();
    }
}
