/*
 * Drives the user endpoints through registration, login and logout, SMS-guarded password and
 * mobile changes, user management from the channel, shop and supplier sides, and a user's
 * addresses, invoices and collects. Requests under the user path go through the local call helper.
 * It turns object answers, which include error bodies with a code or an error field, into JSON,
 * and turns every other answer into null. A user session is the Shop header of this instance's
 * shop plus the User-Token returned by login. Tokens and SMS codes are therefore fetched in the
 * order the server needs them: register, log in, send a code, then use it.
 */
package com.yn.channel.web.controller;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.yn.channel.query.entry.GoodsEntry;
import com.yn.channel.web.ServiceTest;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;

/**
 * Users from the channel, shop and supplier sides, and a user's own account, addresses, invoices
 * and collects.
 */
public class UserControllerTest extends ServiceTest {

    /**
     * Base path of the user-side endpoints. The call, login and direct exchange requests below
     * append their paths to it.
     */
    private static final String URL = "/channel/user/user";

    /**
     * Used to write a goods record straight into the store, so the collect test has goods to point
     * at without going through the goods endpoints.
     */
    @Autowired
    MongoTemplate mongoTemplate;

    /**
     * One shop per test instance. Users registered or logged in through shop() belong to it.
     */
    private final String shopId = "shop-" + UUID.randomUUID();

    /**
     * Builds new headers on every call. token() can then add a User-Token without changing headers
     * already held elsewhere.
     */
    private HttpHeaders shop() {
        HttpHeaders headers = new HttpHeaders();
        headers.set("Shop", shopId);
        return headers;
    }

    /**
     * The answer as an object, null when it is none (true, an id or empty)
     */
    private JSONObject call(HttpMethod method, String path, Object body, HttpHeaders headers) {
        String answer = exchange(method, URL + path, body, headers, String.class).getBody();
        // Success answers such as true, an id or an empty body give null. Error answers are JSON
        // objects, so callers can read their code or error field.
        return answer != null && answer.startsWith("{") ? JSON.parseObject(answer) : null;
    }

    /**
     * On success the body is the token. On a failed login it is the error object as text, which is
     * why a wrong password can be checked with contains.
     */
    private String login(String mobile, String password) {
        return exchange(HttpMethod.POST, URL + "/login", body("loginAccount", mobile, "password", password), shop(), String.class).getBody();
    }

    private HttpHeaders token(String token) {
        HttpHeaders headers = shop();
        headers.set("User-Token", token);
        return headers;
    }

    @Test
    public void userRegistersLogsInUpdatesInfoAndLogsOut() {
        String mobile = mobile();
        assertThat(exchange(HttpMethod.POST, URL + "/reg", body("mobile", mobile, "password", "pw1"), shop(), Boolean.class).getBody()).isTrue();
        // Registering the same mobile a second time is answered with code 201004 instead of true.
        assertThat(call(HttpMethod.POST, "/reg", body("mobile", mobile, "password", "pw1"), shop()).getString("code")).isEqualTo("201004");
        assertThat(call(HttpMethod.POST, "/login", body("loginAccount", mobile, "password", "bad"), shop()).getString("code")).isEqualTo("201002");

        HttpHeaders user = token(login(mobile, "pw1"));
        call(HttpMethod.PUT, "/update/info", body("name", "李四"), user);
        JSONObject info = call(HttpMethod.GET, "/info", null, user);
        assertThat(info.getString("mobile")).isEqualTo(mobile);
        assertThat(info.getString("name")).isEqualTo("李四");
        // userAccount stays null in the info answer even though the user registered with a mobile
        // and a password.
        assertThat(info.getString("userAccount")).isNull();

        call(HttpMethod.POST, "/logout", null, user);
        // The token stops working after logout, and the info request now answers with code 201001.
        assertThat(call(HttpMethod.GET, "/info", null, user).getString("code")).isEqualTo("201001");
        // A blank mobile fails validation, which reports through the error field rather than a
        // code.
        assertThat(call(HttpMethod.POST, "/reg", body("mobile", " ", "password", "pw1"), shop()).getString("error")).contains("mobile");
    }

    @Test
    public void smsCodesGuardPasswordAndMobileChanges() throws Exception {
        String mobile = mobile();
        exchange(HttpMethod.POST, URL + "/reg", body("mobile", mobile, "password", "pw1"), shop(), Boolean.class);
        HttpHeaders user = token(login(mobile, "pw1"));

        // A password change with an SMS code that was never sent is refused with 208003.
        assertThat(call(HttpMethod.PUT, "/update/password", body("smsCode", "x", "password", "pw2"), user).getString("code")).isEqualTo("208003");
        call(HttpMethod.POST, "/send/sms_code", null, user);
        call(HttpMethod.PUT, "/update/password", body("smsCode", smsCode(mobile), "password", "pw2"), user);
        // After the change, the new password logs in and returns a 36-character token.
        assertThat(login(mobile, "pw2")).hasSize(36);

        // The forgotten-password path needs no token: only the Shop header and a code sent to the
        // mobile.
        call(HttpMethod.POST, "/send/sms_mobile_code?mobile=" + mobile, null, shop());
        call(HttpMethod.POST, "/forget/password", body("mobile", mobile, "smsCode", smsCode(mobile), "password", "pw3"), shop());
        // The earlier password pw2 now fails, and the login answer text contains 201002.
        assertThat(login(mobile, "pw2")).contains("201002");

        String newMobile = mobile();
        call(HttpMethod.POST, "/send/sms_code", null, user);
        call(HttpMethod.POST, "/send/sms_mobile_code?mobile=" + newMobile, null, user);
        // A mobile change needs two codes, one sent to the new number and one sent to the current
        // number through send/sms_code. Both are sent just before the change.
        call(HttpMethod.PUT, "/update/mobile", body("newMobile", newMobile, "newSmsCode", smsCode(newMobile),
                "oldSmsCode", smsCode(mobile)), user);
        assertThat(call(HttpMethod.GET, "/info", null, token(login(newMobile, "pw3"))).getString("mobile")).isEqualTo(newMobile);
        // Made-up codes for both numbers are refused with 208005.
        assertThat(call(HttpMethod.PUT, "/update/mobile", body("newMobile", mobile(), "newSmsCode", "1", "oldSmsCode", "2"), user)
                .getString("code")).isEqualTo("208005");
    }

    @Test
    public void channelShopAndSupplierManageUsersAndTags() {
        String channelId = "channel-" + UUID.randomUUID();
        HttpHeaders channel = channelAdmin(channelId, null);
        String mobile = mobile();
        String id = exchange(HttpMethod.POST, "/channel/channel/user/create", body("mobile", mobile, "password", "pw"), channel, String.class).getBody();
        exchange(HttpMethod.PUT, "/channel/channel/user/update", body("id", id, "name", "渠道"), channel, Void.class);
        assertThat(exchange(HttpMethod.GET, "/channel/channel/user/one?id=" + id, null, channel, JSONObject.class)
                .getBody().getString("name")).isEqualTo("渠道");
        // A user created on the channel side with a password can log in on the user side through
        // this test's shop.
        assertThat(login(mobile, "pw")).hasSize(36);

        // A shop-scoped admin of the same channel creates a user with only a mobile. After
        // removal, reading it gives an empty body.
        HttpHeaders shop = channelAdmin(channelId, shopId);
        String shopUser = exchange(HttpMethod.POST, "/channel/shop/user/create", body("mobile", mobile()), shop, String.class).getBody();
        exchange(HttpMethod.DELETE, "/channel/shop/user/remove", body("id", shopUser), shop, Void.class);
        assertThat(exchange(HttpMethod.GET, "/channel/shop/user/one?id=" + shopUser, null, shop, JSONObject.class).getBody()).isNull();

        String url = "/channel/supplier/user";
        // The supplier-side calls carry no headers. The first SAVE adds the vip tag.
        exchange(HttpMethod.PUT, url + "/update/tag", body("id", id, "tag", "vip", "mark", "SAVE"), Void.class);
        // Saving a tag the user already holds is answered with 203001.
        assertThat(exchange(HttpMethod.PUT, url + "/update/tag", body("id", id, "tag", "vip", "mark", "SAVE"), JSONObject.class)
                .getBody().getString("code")).isEqualTo("203001");
        // Deleting a tag the user does not hold is answered with 203002.
        assertThat(exchange(HttpMethod.PUT, url + "/update/tag", body("id", id, "tag", "other", "mark", "DELETE"), JSONObject.class)
                .getBody().getString("code")).isEqualTo("203002");
        exchange(HttpMethod.PUT, url + "/update/info", body("id", id, "headPortrait", "h.png"), Void.class);
        JSONObject one = rest.getForObject(url + "/one?id=" + id, JSONObject.class);
        assertThat(one.getJSONArray("tags")).containsExactly("vip");
        // Updating only headPortrait keeps the name set earlier from the channel side.
        assertThat(one.getString("name")).isEqualTo("渠道");
        assertThat(one.getString("headPortrait")).isEqualTo("h.png");
        assertThat(one.getString("userAccount")).isNull();
        exchange(HttpMethod.PUT, url + "/update/tag", body("id", id, "tag", "vip", "mark", "DELETE"), Void.class);
        // Tagging an id with no user behind it is answered with 202001.
        assertThat(exchange(HttpMethod.PUT, url + "/update/tag", body("id", "no-such-user", "tag", "vip", "mark", "SAVE"), JSONObject.class)
                .getBody().getString("code")).isEqualTo("202001");
        assertThat(rest.getForObject(url + "/one?id=" + id, JSONObject.class).getJSONArray("tags")).isEmpty();
    }

    @Test
    public void addressesAndInvoicesKeepOneDefaultAndEachOther() {
        String id = exchange(HttpMethod.POST, "/channel/channel/user/create", body("mobile", mobile()),
                channelAdmin("channel-" + UUID.randomUUID(), null), String.class).getBody();
        HttpHeaders user = user(id, shopId);
        JSONObject address = body("name", "李四", "mobile", "139", "address", "东风路", "isDefAddress", true);
        // The same address body is saved twice with isDefAddress true, which gives two addresses
        // with different ids.
        String first = exchange(HttpMethod.PUT, URL + "/address/save", address, user, String.class).getBody();
        String second = exchange(HttpMethod.PUT, URL + "/address/save", address, user, String.class).getBody();
        // The later default wins: the second address is now the default.
        assertThat(call(HttpMethod.GET, "/address/def", null, user).getString("id")).isEqualTo(second);
        // Setting the first address as default moves the default back to it.
        exchange(HttpMethod.PUT, URL + "/address/set/def", body("id", first), user, String.class);
        assertThat(call(HttpMethod.GET, "/address/def", null, user).getString("id")).isEqualTo(first);

        String invoice = exchange(HttpMethod.PUT, URL + "/invoice/save", body("title", "公司"), user, String.class).getBody();
        exchange(HttpMethod.PUT, URL + "/invoice/set/def", body("id", invoice), user, String.class);
        assertThat(call(HttpMethod.GET, "/invoice/def", null, user).getString("title")).isEqualTo("公司");
        exchange(HttpMethod.PUT, URL + "/address/remove", body("id", first), user, String.class);
        // Removing the default address leaves no default at all, even though the second address
        // remains.
        assertThat(call(HttpMethod.GET, "/address/def", null, user)).isNull();
        exchange(HttpMethod.PUT, URL + "/invoice/remove", body("id", invoice), user, String.class);

        JSONObject info = call(HttpMethod.GET, "/info", null, user);
        // The info answer embeds the user's addresses and invoices: one address is left and the
        // removed invoice is gone.
        assertThat(info.getJSONArray("addresses")).hasSize(1);
        assertThat(info.getJSONArray("invoices")).isEmpty();
        // An address without a mobile is refused, and the error names the field.
        assertThat(call(HttpMethod.PUT, "/address/save", body("name", "x"), user).getString("error")).contains("mobile");
    }

    @Test
    public void collectsCopyTheGoodsAndAreRemovedByGoodsId() {
        String id = exchange(HttpMethod.POST, "/channel/channel/user/create", body("mobile", mobile()),
                channelAdmin("channel-" + UUID.randomUUID(), null), String.class).getBody();
        HttpHeaders user = user(id, shopId);
        GoodsEntry goods = new GoodsEntry();
        goods.setId("goods-" + UUID.randomUUID());
        goods.setTitle("茶叶");
        goods.setCoverPrice(9.5);
        // Saved directly so that collect/add can look the goods up by id.
        mongoTemplate.save(goods);

        List<JSONObject> collects = Collections.singletonList(body("goodsId", goods.getId()));
        exchange(HttpMethod.PUT, URL + "/collect/add", body("collects", collects), user, String.class);
        assertThat(exchange(HttpMethod.GET, URL + "/collect/check?goodsId=" + goods.getId(), null, user, Boolean.class).getBody()).isTrue();
        // The collect copies the goods' title and cover price into goodsTitle and goodsPrice.
        JSONObject collect = call(HttpMethod.GET, "/info", null, user).getJSONArray("collects").getJSONObject(0);
        assertThat(collect.getString("goodsTitle")).isEqualTo("茶叶");
        // isEqualByComparingTo ignores BigDecimal scale, so 9.5 and 9.50 compare equal.
        assertThat(collect.getBigDecimal("goodsPrice")).isEqualByComparingTo("9.5");

        // Removal goes by goods id, not by the collect's own id.
        exchange(HttpMethod.PUT, URL + "/collect/remove", body("goodsIds", Collections.singletonList(goods.getId())), user, String.class);
        assertThat(exchange(HttpMethod.GET, URL + "/collect/check?goodsId=" + goods.getId(), null, user, Boolean.class).getBody()).isFalse();
        // An empty collects list is refused, and the error names the field.
        assertThat(call(HttpMethod.PUT, "/collect/add", body("collects", Collections.emptyList()), user).getString("error")).contains("collects");
    }
}
