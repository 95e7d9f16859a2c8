/*
 * Exercises the channel-side announcement reads against entries written through the supplier
 * create endpoint. Unpublished entries must stay hidden from the one, list and page reads. The
 * /new read must give the latest published entry as a summary without content or status. Random
 * UUID titles keep each test's entries apart from data left by other tests.
 */
package com.yn.channel.web.controller;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSONObject;
import com.yn.channel.web.ServiceTest;

import java.util.UUID;

import org.junit.Test;

public class AnnouncementChannelControllerTest extends ServiceTest {

    private static final String URL = "/channel/channel/announcement";

    /**
     * Posts a title, a content derived from it and a status to the supplier create endpoint, and
     * returns the response body, which the tests use as the new id.
     */
    private String create(String title, String status) {
        JSONObject body = new JSONObject();
        body.put("title", title);
        body.put("content", "body of " + title);
        body.put("status", status);
        return rest.postForObject("/channel/supplier/announcement/create", body, String.class);
    }

    @Test
    public void channelReadsOnlyPublishedAnnouncements() {
        String title = "channel-" + UUID.randomUUID();
        String published = create(title, "PUBLISHED");
        String unpublished = create(title + "-draft", "UNPUBLISHED");

        assertThat(rest.getForObject(URL + "/one?id=" + published, JSONObject.class).getString("content"))
                .isEqualTo("body of " + title);
        // A hidden entry comes back as an empty body, which reads as null rather than an error
        // object.
        assertThat(rest.getForObject(URL + "/one?id=" + unpublished, JSONObject.class)).isNull();
        assertThat(rest.getForObject(URL + "/list?title=" + title + "-draft", JSONObject[].class)).isEmpty();
        JSONObject page = rest.getForObject(URL + "/page?title=" + title, JSONObject.class);
        // The draft's title begins with the same text, yet exactly one entry is counted: only the
        // published one.
        assertThat(page.getIntValue("totalElements")).isEqualTo(1);
    }

    @Test
    public void newGivesTheLatestPublishedAsASummary() {
        String older = create("older-" + UUID.randomUUID(), "PUBLISHED");
        String newer = create("newer-" + UUID.randomUUID(), "PUBLISHED");
        create("draft-" + UUID.randomUUID(), "UNPUBLISHED");
        // Read back so its stored publishTime can bound the /new answer below.
        JSONObject newerEntry = rest.getForObject(URL + "/one?id=" + newer, JSONObject.class);

        // other tests may publish meanwhile: the answer is never the older one, nor older than the newer one
        JSONObject latest = rest.getForObject(URL + "/new", JSONObject.class);
        assertThat(latest.getString("id")).isNotEqualTo(older);
        assertThat(latest.getLongValue("publishTime")).isGreaterThanOrEqualTo(newerEntry.getLongValue("publishTime"));
        assertThat(latest.getString("title")).isNotNull();
        // The summary leaves out the body text and the status, while the title is filled in.
        assertThat(latest.getString("content")).isNull();
        assertThat(latest.getString("status")).isNull();
    }
}
