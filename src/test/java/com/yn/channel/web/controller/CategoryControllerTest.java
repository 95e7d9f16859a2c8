/*
 * Tests channel and shop category trees over HTTP. Categories made on the channel reach each shop
 * of the channel, including shops made later, and user reads. Shop-made categories stay in their
 * shop. Batch import maps supplier parent ids to new ids and matches existing categories by name.
 * The trees reads show two levels, while lists still hold deeper ones.
 */
package com.yn.channel.web.controller;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

public class CategoryControllerTest extends CatalogueTest {

    private static final String CHANNEL = "/channel/channel/category";

    private static final String SHOP = "/channel/shop/category";

    /**
     * Builds a category body; supId links it to its parent, and null fields suit remove or a
     * top-level create.
     */
    private JSONObject category(String id, String name, String supId) {
        JSONObject category = new JSONObject();
        category.put("id", id);
        category.put("name", name);
        category.put("supId", supId);
        return category;
    }

    /** The trees as "parent[child,...]" */
    private String trees(String url, HttpHeaders headers) {
        StringBuilder trees = new StringBuilder();
        for (Object tree : this.<JSONArray>get(url, headers)) {
            trees.append(((JSONObject) tree).getString("name")).append('[');
            JSONArray subs = ((JSONObject) tree).getJSONArray("subs");
            // A missing subs array counts as no children, so a leaf root prints as Food[]; each
            // child is followed by a comma, as in Food[Fruit,].
            for (int i = 0; subs != null && i < subs.size(); i++) {
                trees.append(subs.getJSONObject(i).getString("name")).append(',');
            }
            trees.append(']');
        }
        return trees.toString();
    }

    @Test
    public void channelCategoriesMakeATreeAndACopyInEachShopOfTheChannel() {
        String shop = shop(channelId);
        String parent = post(CHANNEL + "/create", category(null, "Food", null), admin);
        // The child points at the parent by the id that create returned.
        String child = post(CHANNEL + "/create", category(null, "Fruit", parent), admin);

        assertThat(trees(CHANNEL + "/trees", admin)).isEqualTo("Food[Fruit,]");
        // The shop was made before the categories, yet it already holds a copy, and a user of the
        // shop reads the same tree.
        assertThat(trees(SHOP + "/trees", channelAdmin(channelId, shop))).isEqualTo("Food[Fruit,]");
        assertThat(trees("/channel/user/category/trees", user("u1", shop))).isEqualTo("Food[Fruit,]");

        // Removing a channel category that still has a child is refused with code 203008.
        ResponseEntity<JSONObject> refused = exchange(HttpMethod.DELETE, CHANNEL + "/remove", category(parent, null, null), admin, JSONObject.class);
        assertThat(refused.getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(refused.getBody().getString("code")).isEqualTo("203008");

        // Renaming the child on the channel also renames its copy in the shop; a null supId in the
        // body keeps it under Food.
        call(HttpMethod.PUT, CHANNEL + "/update", category(child, "Apples", null), admin);
        assertThat(trees(SHOP + "/trees", channelAdmin(channelId, shop))).isEqualTo("Food[Apples,]");
        // Removing the child removes its shop copy, leaving Food[].
        call(HttpMethod.DELETE, CHANNEL + "/remove", category(child, null, null), admin);
        assertThat(trees(SHOP + "/trees", channelAdmin(channelId, shop))).isEqualTo("Food[]");
        assertThat(trees(CHANNEL + "/trees", admin)).isEqualTo("Food[]");
    }

    @Test
    public void aShopsOwnCategoryStaysInThatShopAndGoesWithItsChildren() {
        String shop = shop(channelId);
        String otherShop = shop(channelId);
        HttpHeaders shopAdmin = channelAdmin(channelId, shop);
        // Created on the shop side, so it belongs to this shop only.
        String parent = post(SHOP + "/create", category(null, "Tools", null), shopAdmin);
        post(SHOP + "/create", category(null, "Saws", parent), shopAdmin);

        assertThat(trees(SHOP + "/trees", shopAdmin)).isEqualTo("Tools[Saws,]");
        // The other shop of the same channel sees no trees at all: an empty string.
        assertThat(trees(SHOP + "/trees", channelAdmin(channelId, otherShop))).isEmpty();

        // Unlike channel remove, removing a shop parent removes its child too, leaving the list
        // empty.
        call(HttpMethod.DELETE, SHOP + "/remove", category(parent, null, null), shopAdmin);
        assertThat(this.<JSONArray>get(SHOP + "/list", shopAdmin)).isEmpty();
    }

    @Test
    public void createBatchPointsChildrenAtTheNewParentAndCopyToShopRebuildsTheTree() {
        // removed newest first, more than the earlier tests removed: a store that refilled their slots would put Tea before Drinks
        List<String> removed = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            removed.add(0, post(CHANNEL + "/create", category(null, "Old" + i, null), admin));
        }
        removed.forEach(id -> call(HttpMethod.DELETE, CHANNEL + "/remove", category(id, null, null), admin));
        JSONObject batch = new JSONObject();
        // Tea refers to its parent by the supplier id s1 and comes before Drinks in the list, so
        // the parent link must be resolved once the whole batch is known.
        batch.put("categories", Arrays.asList(category("s2", "Tea", "s1"), category("s1", "Drinks", null)));
        post(CHANNEL + "/create_batch", batch, admin);
        // The same batch posted twice still leaves a single Drinks with a single Tea.
        post(CHANNEL + "/create_batch", batch, admin);

        assertThat(trees(CHANNEL + "/trees", admin)).isEqualTo("Drinks[Tea,]");
        JSONObject tea = this.<JSONArray>get(CHANNEL + "/list?name=Tea", admin).getJSONObject(0);
        // The incoming id is kept as supplierCategoryId.
        assertThat(tea.getString("supplierCategoryId")).isEqualTo("s2");

        String lateShop = shop(channelId);
        // A shop made after the categories already holds the tree.
        assertThat(trees(SHOP + "/trees", channelAdmin(channelId, lateShop))).isEqualTo("Drinks[Tea,]");
        post(CHANNEL + "/copyToShop?shopId=" + lateShop, null, admin);
        post(CHANNEL + "/copyToAllShop", null, admin);
        // Copying to that shop again, alone and with all shops, adds no duplicate.
        assertThat(trees(SHOP + "/trees", channelAdmin(channelId, lateShop))).isEqualTo("Drinks[Tea,]");
    }

    @Test
    public void createBatchPutsChildrenUnderTheCategoryThatHasTheirParentsName() {
        post(CHANNEL + "/create", category(null, "Drinks", null), admin);
        JSONObject batch = new JSONObject();
        // Drinks already exists, so the batch's Drinks is matched by name and Tea goes under the
        // existing one.
        batch.put("categories", Arrays.asList(category("s1", "Drinks", null), category("s2", "Tea", "s1")));
        post(CHANNEL + "/create_batch", batch, admin);
        assertThat(trees(CHANNEL + "/trees", admin)).isEqualTo("Drinks[Tea,]");
    }

    @Test
    public void aThirdLevelStaysOutOfTheTreesButReachesEachShopAndIsRemoved() {
        String shop = shop(channelId);
        String food = post(CHANNEL + "/create", category(null, "Food", null), admin);
        String fruit = post(CHANNEL + "/create", category(null, "Fruit", food), admin);
        String apple = post(CHANNEL + "/create", category(null, "Apple", fruit), admin);
        post(CHANNEL + "/create", category(null, "Late", null), admin);

        // Apple is a third level and does not show in trees; roots come in creation order, with
        // Late after Food.
        assertThat(trees(CHANNEL + "/trees", admin)).isEqualTo("Food[Fruit,]Late[]");
        // The third level is still copied into the shop and found by list.
        assertThat(this.<JSONArray>get(SHOP + "/list?name=Apple", channelAdmin(channelId, shop))).hasSize(1);
        String lateShop = shop(channelId);
        assertThat(trees(SHOP + "/trees", channelAdmin(channelId, lateShop))).isEqualTo("Food[Fruit,]Late[]");
        // A shop made later also gets the third level.
        assertThat(this.<JSONArray>get(SHOP + "/list?name=Apple", channelAdmin(channelId, lateShop))).hasSize(1);

        // Removing Apple on the channel removes it there and from the shop.
        call(HttpMethod.DELETE, CHANNEL + "/remove", category(apple, null, null), admin);
        assertThat(this.<JSONArray>get(CHANNEL + "/list?name=Apple", admin)).isEmpty();
        assertThat(this.<JSONArray>get(SHOP + "/list?name=Apple", channelAdmin(channelId, shop))).isEmpty();
    }

    @Test
    public void blankNameIsRefused() {
        ResponseEntity<JSONObject> answer = exchange(HttpMethod.POST, CHANNEL + "/create",
                category(null, "", null), admin, JSONObject.class);
        assertThat(answer.getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(answer.getBody().getString("error")).contains("name");
        // An unknown id reads as an empty body, parsed to null.
        assertThat((Object) get(CHANNEL + "/one?id=" + UUID.randomUUID(), admin)).isNull();
    }
}
