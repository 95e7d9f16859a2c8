/*
 * Drives the running service over HTTP to check admin behaviour end to end. Each test starts from
 * a fresh channel and one admin, made through the supplier-side endpoints in channelWithAdmin,
 * then logs in on the channel side to get a Channel-Token header. Tests assert on the HTTP status,
 * on the code field of error bodies and on the JSON the read endpoints return. SMS codes are read
 * back with smsCode after each send, and channelAdmin and user make shop and user headers by
 * writing tokens into Redis directly. Unique numbers from mobile() keep tests apart, since a
 * mobile already used by an admin is refused.
 */
package com.yn.channel.web.controller;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.yn.channel.web.ServiceTest;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

/**
 * Admins: created on the supplier side for a channel, logged in on the channel side, self-service
 * with SMS codes, managed by a channel admin, and their role view kept in step with their roles.
 */
public class AdminChannelControllerTest extends ServiceTest {

    /**
     * Set afresh by channelWithAdmin before each test.
     */
    private String channelId;

    /**
     * The admin's login account; the channel itself was created with a different mobile.
     */
    private String mobile;

    private String adminId;

    /**
     * A successful login's body is the token string; a failed one returns the error body with
     * status 400, as asserted below.
     */
    private ResponseEntity<String> login(String loginAccount, String password) {
        return exchange(HttpMethod.POST, "/channel/channel/admin/login",
                body("loginAccount", loginAccount, "password", password), String.class);
    }

    /**
     * Logs in and puts the token in the Channel-Token header that the channel-side endpoints read.
     */
    private HttpHeaders token(String loginAccount, String password) {
        HttpHeaders headers = new HttpHeaders();
        headers.set("Channel-Token", login(loginAccount, password).getBody());
        return headers;
    }

    /**
     * Runs before each test. The supplier-side create endpoints are called with no headers, and
     * each mobile() call yields a new number, so the channel's mobile and company name differ from
     * the admin's mobile.
     */
    @Before
    public void channelWithAdmin() {
        channelId = rest.postForObject("/channel/supplier/channel/create",
                body("companyName", "channel " + mobile(), "mobile", mobile()), String.class);
        mobile = mobile();
        adminId = rest.postForObject("/channel/supplier/admin/create",
                body("name", "admin", "mobile", mobile, "password", "secret", "channelId", channelId), String.class);
    }

    @Test
    public void adminLogsInAndTheTokenGuardsTheChannelSide() {
        // A wrong password is answered with 400 and code 201002.
        ResponseEntity<JSONObject> wrong = exchange(HttpMethod.POST, "/channel/channel/admin/login",
                body("loginAccount", mobile, "password", "nope"), JSONObject.class);
        assertThat(wrong.getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(wrong.getBody().getString("code")).isEqualTo("201002");

        HttpHeaders admin = token(mobile, "secret");
        JSONObject info = exchange(HttpMethod.GET, "/channel/channel/admin/info", null, admin, JSONObject.class).getBody();
        assertThat(info.getString("id")).isEqualTo(adminId);
        assertThat(info.getString("channelId")).isEqualTo(channelId);
        // The info view holds the token of the latest login and leaves account out.
        assertThat(info.getString("lastLoginToken")).isEqualTo(admin.getFirst("Channel-Token"));
        assertThat(info.get("account")).isNull();

        // After logout, the same token is answered with code 201001.
        exchange(HttpMethod.POST, "/channel/channel/admin/logout", null, admin, Boolean.class);
        ResponseEntity<JSONObject> out = exchange(HttpMethod.GET, "/channel/channel/admin/info", null, admin, JSONObject.class);
        assertThat(out.getBody().getString("code")).isEqualTo("201001");
    }

    @Test
    public void mobileUsedByAnAdminIsRefused() {
        // The admin's mobile is refused with 201004, both for another admin and for a new channel.
        ResponseEntity<JSONObject> answer = exchange(HttpMethod.POST, "/channel/supplier/admin/create",
                body("name", "twin", "mobile", mobile, "password", "x", "channelId", channelId), JSONObject.class);
        assertThat(answer.getBody().getString("code")).isEqualTo("201004");
        answer = exchange(HttpMethod.POST, "/channel/supplier/channel/create",
                body("companyName", "twin", "mobile", mobile), JSONObject.class);
        assertThat(answer.getBody().getString("code")).isEqualTo("201004");
    }

    @Test
    public void channelSideCreateRefusesAMobileAnAdminUses() {
        // The channel-side create, called with a logged-in admin's token, refuses the same mobile
        // with the same code.
        ResponseEntity<JSONObject> answer = exchange(HttpMethod.POST, "/channel/channel/channel/create",
                body("companyName", "twin", "mobile", mobile), token(mobile, "secret"), JSONObject.class);
        assertThat(answer.getBody().getString("code")).isEqualTo("201004");
    }

    @Test
    public void selfServiceChangesInfoMobileAndPasswordWithSmsCodes() throws Exception {
        HttpHeaders admin = token(mobile, "secret");
        exchange(HttpMethod.PUT, "/channel/channel/admin/update/info", body("name", "renamed"), admin, Boolean.class);
        assertThat(exchange(HttpMethod.GET, "/channel/channel/admin/info", null, admin, JSONObject.class)
                .getBody().getString("name")).isEqualTo("renamed");

        String newMobile = mobile();
        // Changing the mobile needs one code sent to the current mobile through the token and
        // another sent to the new mobile; smsCode reads the latest code logged for each.
        exchange(HttpMethod.POST, "/channel/channel/admin/send/sms_code", null, admin, Boolean.class);
        exchange(HttpMethod.POST, "/channel/channel/admin/send/sms_mobile_code?mobile=" + newMobile, null, admin, Boolean.class);
        // A wrong code for the new mobile is refused with 208004.
        ResponseEntity<JSONObject> wrongCode = exchange(HttpMethod.POST, "/channel/channel/admin/update/mobile",
                body("newMobile", newMobile, "newSmsCode", "x", "oldSmsCode", smsCode(mobile)), admin, JSONObject.class);
        assertThat(wrongCode.getBody().getString("code")).isEqualTo("208004");

        // New codes are requested for the second attempt, so smsCode then returns these latest
        // ones.
        exchange(HttpMethod.POST, "/channel/channel/admin/send/sms_code", null, admin, Boolean.class);
        exchange(HttpMethod.POST, "/channel/channel/admin/send/sms_mobile_code?mobile=" + newMobile, null, admin, Boolean.class);
        exchange(HttpMethod.POST, "/channel/channel/admin/update/mobile",
                body("newMobile", newMobile, "newSmsCode", smsCode(newMobile), "oldSmsCode", smsCode(mobile)), admin, Boolean.class);
        Thread.sleep(300);
        // A login with the new mobile and the old password shows the account has moved.
        assertThat(login(newMobile, "secret").getStatusCode()).isEqualTo(HttpStatus.OK);

        // The password change needs a token for the new mobile and a code sent to it.
        HttpHeaders moved = token(newMobile, "secret");
        exchange(HttpMethod.POST, "/channel/channel/admin/send/sms_code", null, moved, Boolean.class);
        exchange(HttpMethod.POST, "/channel/channel/admin/update/password",
                body("password", "second", "smsCode", smsCode(newMobile)), moved, Boolean.class);
        Thread.sleep(300);
        assertThat(login(newMobile, "second").getStatusCode()).isEqualTo(HttpStatus.OK);

        // A forgotten password goes without any token: the code is sent to the mobile named in the
        // query and checked against it.
        exchange(HttpMethod.POST, "/channel/channel/admin/send/sms_mobile_code?mobile=" + newMobile, null, new HttpHeaders(), Boolean.class);
        exchange(HttpMethod.POST, "/channel/channel/admin/forget/password",
                body("mobile", newMobile, "password", "third", "smsCode", smsCode(newMobile)), Boolean.class);
        Thread.sleep(300);
        assertThat(login(newMobile, "third").getStatusCode()).isEqualTo(HttpStatus.OK);
        // The password set before is no longer accepted.
        assertThat(login(newMobile, "second").getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
    }

    @Test
    public void channelAdminManagesAdmins() {
        HttpHeaders admin = token(mobile, "secret");
        String staffMobile = mobile();
        // The body is the new admin's id; the one view checks that it belongs to the creating
        // admin's channel.
        String staff = exchange(HttpMethod.POST, "/channel/channel/admin/create",
                body("name", "staff", "mobile", staffMobile, "password", "p1"), admin, String.class).getBody();
        exchange(HttpMethod.PUT, "/channel/channel/admin/update", body("id", staff, "name", "staff2"), admin, Void.class);
        exchange(HttpMethod.PUT, "/channel/channel/admin/set/password", body("adminId", staff, "password", "p2"), admin, Void.class);

        JSONObject one = exchange(HttpMethod.GET, "/channel/channel/admin/one?id=" + staff, null, admin, JSONObject.class).getBody();
        assertThat(one.getString("name")).isEqualTo("staff2");
        assertThat(one.getString("channelId")).isEqualTo(channelId);
        assertThat(login(staffMobile, "p2").getStatusCode()).isEqualTo(HttpStatus.OK);
        JSONArray list = exchange(HttpMethod.GET, "/channel/channel/admin/list", null, admin, JSONArray.class).getBody();
        // The list holds the admin made in channelWithAdmin and this staff admin, and no one else.
        assertThat(list).hasSize(2);

        exchange(HttpMethod.DELETE, "/channel/channel/admin/remove", body("id", staff), admin, Void.class);
        // Once the staff admin is removed, the one endpoint returns an empty body.
        assertThat(exchange(HttpMethod.GET, "/channel/channel/admin/one?id=" + staff, null, admin, String.class).getBody()).isNull();
    }

    @Test
    public void roleChangesRefreshTheRoleViewOfItsAdmins() {
        HttpHeaders admin = token(mobile, "secret");
        // The permissions name the literal channel_id rather than the real channel id.
        JSONObject goods = body("shopOrChannelId", "channel_id", "menu", "goods", "uri", "goods/list");
        JSONObject orders = body("shopOrChannelId", "channel_id", "menu", "orders", "uri", "order/list");
        String role = exchange(HttpMethod.POST, "/channel/channel/role/create",
                body("name", "manager", "permissions", Collections.singletonList(goods)), admin, String.class).getBody();
        exchange(HttpMethod.PUT, "/channel/channel/admin/set/role",
                body("adminId", adminId, "roles", Collections.singletonList(role)), admin, Void.class);

        JSONObject view = exchange(HttpMethod.GET, "/channel/channel/admin/permission?adminId=" + adminId, null, admin, JSONObject.class).getBody();
        // The view nests by role id, then by dataAndPermission, then by channel id; the literal
        // channel_id saved in the permission reads back as the real channel id.
        JSONObject shop = view.getJSONObject("roleShops").getJSONObject(role).getJSONObject("dataAndPermission").getJSONObject(channelId);
        assertThat(shop.getJSONArray("permissions")).hasSize(1);
        assertThat(shop.getJSONArray("permissions").getJSONObject(0).getString("shopOrChannelId")).isEqualTo(channelId);

        // Adds orders, drops goods, then renames, so the view must show all three changes.
        exchange(HttpMethod.PUT, "/channel/channel/role/save/permission",
                body("id", role, "permissions", Collections.singletonList(orders)), admin, Void.class);
        exchange(HttpMethod.PUT, "/channel/channel/role/remove/permission",
                body("id", role, "permissions", Collections.singletonList(goods)), admin, Void.class);
        exchange(HttpMethod.PUT, "/channel/channel/role/update", body("id", role, "name", "boss"), admin, Void.class);

        view = exchange(HttpMethod.GET, "/channel/channel/admin/permission?adminId=" + adminId, null, admin, JSONObject.class).getBody();
        assertThat(view.getJSONArray("roles").getJSONObject(0).getString("roleName")).isEqualTo("boss");
        shop = view.getJSONObject("roleShops").getJSONObject(role).getJSONObject("dataAndPermission").getJSONObject(channelId);
        assertThat(shop.getJSONArray("permissions").getJSONObject(0).getString("menu")).isEqualTo("orders");
        assertThat(shop.getJSONArray("permissions")).hasSize(1);

        // The shop-side list is read with the channel id as the Shop header, and it must hold this
        // admin alone.
        HttpHeaders shopSide = new HttpHeaders();
        shopSide.putAll(admin);
        shopSide.set("Shop", channelId);
        JSONArray staff = exchange(HttpMethod.GET, "/channel/shop/admin/list", null, shopSide, JSONArray.class).getBody();
        assertThat(staff).hasSize(1);
        assertThat(staff.getJSONObject(0).getString("id")).isEqualTo(adminId);
    }

    @Test
    public void setRoleReplacesTheAdminsRoles() {
        HttpHeaders admin = token(mobile, "secret");
        String kept = exchange(HttpMethod.POST, "/channel/channel/role/create", body("name", "kept"), admin, String.class).getBody();
        String dropped = exchange(HttpMethod.POST, "/channel/channel/role/create", body("name", "dropped"), admin, String.class).getBody();
        // Roles are set twice, and the second call's single role replaces the pair rather than
        // adding to it.
        exchange(HttpMethod.PUT, "/channel/channel/admin/set/role", body("adminId", adminId, "roles", Arrays.asList(kept, dropped)), admin, Void.class);
        exchange(HttpMethod.PUT, "/channel/channel/admin/set/role", body("adminId", adminId, "roles", Collections.singletonList(kept)), admin, Void.class);

        JSONArray roles = exchange(HttpMethod.GET, "/channel/channel/admin/one?id=" + adminId, null, admin, JSONObject.class).getBody().getJSONArray("roles");
        assertThat(roles).hasSize(1);
        assertThat(roles.getJSONObject(0).getString("name")).isEqualTo("kept");
    }

    @Test
    public void roleWithChannelAndShopPermissionsKeepsTheChannelAmongTheAdminsShops() {
        String shopId;
        // Retries random shop ids until a two-element HashSet of that id and channel_id iterates
        // the shop id first, so the test always covers that order. The order depends on the hash
        // codes, so this may take several tries.
        do { // a shop id that a HashSet puts before "channel_id"
            shopId = "shop-" + UUID.randomUUID();
        } while (new HashSet<>(Arrays.asList("channel_id", shopId)).iterator().next().equals("channel_id"));
        HttpHeaders admin = token(mobile, "secret");
        String role = exchange(HttpMethod.POST, "/channel/channel/role/create", body("name", "both", "permissions",
                Arrays.asList(body("shopOrChannelId", "channel_id", "menu", "goods"), body("shopOrChannelId", shopId, "menu", "goods"))),
                admin, String.class).getBody();
        exchange(HttpMethod.PUT, "/channel/channel/admin/set/role",
                body("adminId", adminId, "roles", Collections.singletonList(role)), admin, Void.class);

        // The admin must still be listed for the channel with the shop id ordered first.
        admin.set("Shop", channelId);
        JSONArray staff = exchange(HttpMethod.GET, "/channel/shop/admin/list", null, admin, JSONArray.class).getBody();
        assertThat(staff).hasSize(1);
        assertThat(staff.getJSONObject(0).getString("id")).isEqualTo(adminId);
    }

    @Test
    public void savedShopPermissionReachesTheAdminsShopsAtOnce() {
        HttpHeaders admin = token(mobile, "secret");
        // The role starts with no permissions and gains the shop's permission after it is
        // assigned; the list is read with no pause, so the change must show at once.
        String shopId = exchange(HttpMethod.POST, "/channel/channel/shop/create", body("shopName", "outlet"), admin, String.class).getBody();
        String role = exchange(HttpMethod.POST, "/channel/channel/role/create", body("name", "seller"), admin, String.class).getBody();
        exchange(HttpMethod.PUT, "/channel/channel/admin/set/role",
                body("adminId", adminId, "roles", Collections.singletonList(role)), admin, Void.class);
        exchange(HttpMethod.PUT, "/channel/channel/role/save/permission", body("id", role, "permissions",
                Collections.singletonList(body("shopOrChannelId", shopId, "menu", "orders"))), admin, Void.class);

        admin.set("Shop", shopId);
        JSONArray staff = exchange(HttpMethod.GET, "/channel/shop/admin/list", null, admin, JSONArray.class).getBody();
        assertThat(staff).hasSize(1);
        assertThat(staff.getJSONObject(0).getString("id")).isEqualTo(adminId);
    }

    @Test
    public void supplierManagesTheAdminsOfAChannel() {
        // The role is made on the channel side; the supplier-side calls that follow carry no
        // headers.
        String role = exchange(HttpMethod.POST, "/channel/channel/role/create", body("name", "clerk"),
                token(mobile, "secret"), String.class).getBody();
        exchange(HttpMethod.PUT, "/channel/supplier/admin/update", body("id", adminId, "name", "renamed"), Void.class);
        exchange(HttpMethod.PUT, "/channel/supplier/admin/set/password", body("adminId", adminId, "password", "next"), Void.class);
        exchange(HttpMethod.PUT, "/channel/supplier/admin/set/role",
                body("adminId", adminId, "roles", Collections.singletonList(role)), Void.class);

        JSONObject one = rest.getForObject("/channel/supplier/admin/one?id=" + adminId, JSONObject.class);
        assertThat(one.getString("name")).isEqualTo("renamed");
        assertThat(one.getJSONArray("roles").getJSONObject(0).getString("name")).isEqualTo("clerk");
        assertThat(login(mobile, "next").getStatusCode()).isEqualTo(HttpStatus.OK);

        // After removal on the supplier side, the one endpoint answers with an empty body.
        exchange(HttpMethod.DELETE, "/channel/supplier/admin/remove", body("id", adminId), Void.class);
        assertThat(rest.getForObject("/channel/supplier/admin/one?id=" + adminId, String.class)).isNull();
    }

    @Test
    public void shopAndUserSidesKeepRolesOfTheirShop() {
        // The shop id is made up rather than created through the API; channelAdmin and user store
        // tokens for it straight in Redis and set it as the Shop header.
        String shopId = "shop-" + mobile();
        HttpHeaders shop = channelAdmin(channelId, shopId);
        String role = exchange(HttpMethod.POST, "/channel/shop/role/create", body("name", "cashier"), shop, String.class).getBody();
        exchange(HttpMethod.PUT, "/channel/shop/role/update", body("id", role, "name", "cashier2"), shop, Void.class);
        assertThat(exchange(HttpMethod.GET, "/channel/shop/role/one?id=" + role, null, shop, JSONObject.class)
                .getBody().getString("name")).isEqualTo("cashier2");
        // A user of the same shop sees the shop's one role.
        assertThat(exchange(HttpMethod.GET, "/channel/user/role/list", null, user("u1", shopId), JSONArray.class)
                .getBody()).hasSize(1);
        exchange(HttpMethod.DELETE, "/channel/shop/role/remove", body("id", role), shop, Void.class);
        // After removal, the shop-side list is empty.
        assertThat(exchange(HttpMethod.GET, "/channel/shop/role/list", null, shop, JSONArray.class).getBody()).isEmpty();
    }
}
