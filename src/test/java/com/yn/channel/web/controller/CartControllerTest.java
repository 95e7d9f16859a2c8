/*
 * Tests a user's own cart and the shop-side cart endpoints over HTTP, using the goods, barcode,
 * user and shop admin set up by TradeTest. The user cart is read as nested maps keyed by goods id,
 * then by barcode, and carries stock, names and a checked flag. Items whose goods or SKU no longer
 * exist are left out of the view. Update replaces items, and bad barcodes or tokens are refused
 * with field errors or codes.
 */
package com.yn.channel.web.controller;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;

/**
 * Carts: a user's own cart, and carts from the channel and shop sides.
 */
public class CartControllerTest extends TradeTest {

    private static final String URL = "/channel/user/cart";

    /**
     * Navigates the cart view: spuItemMap keyed by goods id, then skuItemMap keyed by barcode.
     */
    private JSONObject sku(JSONObject cart) {
        return cart.getJSONObject("spuItemMap").getJSONObject(goodsId).getJSONObject("skuItemMap").getJSONObject(barcode);
    }

    @Test
    public void userCartAddsItemsByGoodsAndByBarcodeShowsThemWithStockAndIsReplacedByUpdate() {
        // A fresh user's cart reads as an empty spuItemMap.
        assertThat(send(HttpMethod.GET, URL + "/my", null, user).getJSONObject("spuItemMap")).isEmpty();
        JSONObject item = new JSONObject().fluentPut("goodsId", goodsId).fluentPut("barcode", barcode).fluentPut("quantity", 3);
        call(HttpMethod.PUT, URL + "/add_item", item, user);
        // The body is the bare barcode string; it adds to the same SKU, so the quantity reads 5
        // after the 3 from add_item.
        call(HttpMethod.PUT, URL + "/add_item_barcode", barcode, user);

        JSONObject cart = send(HttpMethod.GET, URL + "/my", null, user);
        assertThat(sku(cart).getIntValue("quantity")).isEqualTo(5);
        assertThat(sku(cart).getBoolean("checked")).isTrue();
        // inventory and the SKU and goods names are filled in from the catalogue, not from the
        // added items.
        assertThat(sku(cart).getIntValue("inventory")).isEqualTo(10);
        assertThat(sku(cart).getString("name")).isEqualTo("Red");
        assertThat(cart.getJSONObject("goodsMap").getJSONObject(goodsId).getString("name")).isEqualTo("Shirt");

        // Update takes the same nested shape as the view and sets the SKU to quantity 1,
        // unchecked.
        JSONObject update = new JSONObject().fluentPut("spuItemMap", new JSONObject().fluentPut(goodsId, new JSONObject()
                .fluentPut("skuItemMap", new JSONObject().fluentPut(barcode, new JSONObject().fluentPut("barcode", barcode)
                        .fluentPut("quantity", 1).fluentPut("checked", false)))));
        call(HttpMethod.PUT, URL + "/update", update, user);
        cart = send(HttpMethod.GET, URL + "/my", null, user);
        assertThat(sku(cart).getIntValue("quantity")).isEqualTo(1);
        assertThat(sku(cart).getBoolean("checked")).isFalse();
    }

    @Test
    public void userCartIsShownWithoutItemsWhoseGoodsOrSkuAreGone() {
        call(HttpMethod.PUT, URL + "/add_item", new JSONObject().fluentPut("goodsId", goodsId).fluentPut("barcode", barcode).fluentPut("quantity", 2), user);
        // An item with the unknown barcode "gone" is accepted but left out of the view, which
        // shows only the 2 of the real SKU.
        call(HttpMethod.PUT, URL + "/add_item", new JSONObject().fluentPut("goodsId", goodsId).fluentPut("barcode", "gone").fluentPut("quantity", 1), user);
        assertThat(sku(send(HttpMethod.GET, URL + "/my", null, user)).getIntValue("quantity")).isEqualTo(2);
        // Removing the goods on the shop side makes its whole entry drop out of the user's view.
        call(HttpMethod.DELETE, "/channel/shop/goods/remove", new JSONObject().fluentPut("id", goodsId), shopAdmin);
        assertThat(send(HttpMethod.GET, URL + "/my", null, user).getJSONObject("spuItemMap")).isEmpty();
    }

    @Test
    public void userCartRefusesABlankBarcodeAnUnknownOneAndAWrongToken() {
        JSONObject item = new JSONObject().fluentPut("goodsId", goodsId).fluentPut("barcode", " ").fluentPut("quantity", 1);
        // A blank barcode is refused with an error naming the field.
        assertThat(send(HttpMethod.PUT, URL + "/add_item", item, user).getString("error")).contains("barcode");
        // An unknown barcode on the barcode endpoint answers code 203007.
        assertThat(send(HttpMethod.PUT, URL + "/add_item_barcode", "unknown-" + barcode, user).getString("code")).isEqualTo("203007");
        HttpHeaders wrong = new HttpHeaders();
        wrong.set("User-Token", "wrong");
        // An unknown User-Token answers code 201001.
        assertThat(send(HttpMethod.GET, URL + "/my", null, wrong).getString("code")).isEqualTo("201001");
    }

    @Test
    public void shopSideCreatesUpdatesAndRemovesCarts() {
        // The shop side creates a cart for a given user and returns its id.
        String id = post("/channel/shop/cart/create", new JSONObject().fluentPut("userId", userId), shopAdmin);
        JSONObject item = new JSONObject().fluentPut("goodsId", goodsId).fluentPut("barcode", barcode).fluentPut("quantity", 2).fluentPut("checked", true);
        call(HttpMethod.PUT, "/channel/shop/cart/update", new JSONObject().fluentPut("id", id).fluentPut("cartItems", new Object[] {item}), shopAdmin);
        assertThat(send(HttpMethod.GET, "/channel/shop/cart/one?id=" + id, null, shopAdmin).getJSONArray("cartItems")).hasSize(1);
        assertThat(send(HttpMethod.GET, "/channel/shop/cart/page?userId=" + userId, null, shopAdmin).getJSONArray("content")).hasSize(1);

        call(HttpMethod.DELETE, "/channel/shop/cart/remove", new JSONObject().fluentPut("id", id), shopAdmin);
        // After removal, one answers an empty body.
        assertThat(call(HttpMethod.GET, "/channel/shop/cart/one?id=" + id, null, shopAdmin).getBody()).isNull();
        // An update without an id is refused with an error naming the field.
        assertThat(send(HttpMethod.PUT, "/channel/shop/cart/update", new JSONObject(), shopAdmin).getString("error")).contains("id");
    }
}
