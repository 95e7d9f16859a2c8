/*
 * Exercises one channel's warehouses and stock moves through the channel-side and shop-side
 * warehouse endpoints. Before each test, a Tea SPU and a main warehouse without a shop are
 * created. The inventories helper builds bodies for a single SKU, barcode spuCode-b. stock reads
 * that SKU's quantity and transitional quantity as "quantity/transitional". Distribute and
 * transfer take stock out of the source warehouse and hold it as transitional until an intake of
 * the matching input record by its bn clears it. Some tests save input records or inventory logs
 * straight through the repositories to set up cases the endpoints do not create, and others use a
 * second channel's admin to check that stock moves and records stay within their channel.
 */
package com.yn.channel.web.controller;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.yn.channel.query.entry.InputRecordEntry;
import com.yn.channel.query.entry.InventoryLogEntry;
import com.yn.channel.query.entry.QInputRecordEntry;
import com.yn.channel.query.repository.InputRecordEntryRepository;
import com.yn.channel.query.repository.InventoryLogEntryRepository;
import com.yn.channel.query.value.InputRecordStatus;
import com.yn.channel.warehouse.api.value.TransferType;

import java.util.Collections;
import java.util.HashMap;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;

/**
 * Warehouses and stock moves of one channel: its main warehouse (no shop) and a shop's warehouse.
 */
public class WarehouseChannelControllerTest extends CatalogueTest {

    /**
     * Base path of the channel-side warehouse endpoints.
     */
    private static final String URL = "/channel/channel/warehouse";

    /**
     * Used to find pending input records by shop and to seed a purchase record directly.
     */
    @Autowired
    InputRecordEntryRepository inputRecordEntryRepository;

    /**
     * Used to seed inventory logs directly for the sale-count test.
     */
    @Autowired
    InventoryLogEntryRepository inventoryLogEntryRepository;

    /**
     * The SPU code differs per test instance. The one barcode used by the inventories helper is
     * this code plus "-b".
     */
    private final String spuCode = "spu-" + UUID.randomUUID();

    private String main;

    /**
     * The SPU is created first so that input records can show its name (Tea). The warehouse
     * created here has no shopId and acts as the channel's main warehouse.
     */
    @Before
    public void mainWarehouse() {
        post("/channel/channel/spu/create", new JSONObject().fluentPut("code", spuCode).fluentPut("name", "Tea"), admin);
        main = post(URL + "/create", new JSONObject().fluentPut("name", "渠道主仓"), admin);
    }

    /**
     * The quantity goes into a single inventory line, for example 10 gives one line of 10 units of
     * spuCode-b. Callers add id, type, bn or target fields as each endpoint needs.
     */
    private JSONObject inventories(int quantity) {
        JSONObject inventory = new JSONObject().fluentPut("barcode", spuCode + "-b").fluentPut("spuCode", spuCode)
                .fluentPut("quantity", quantity);
        return new JSONObject().fluentPut("inventories", Collections.singletonList(inventory));
    }

    /**
     * Returns the raw body text, so callers can parse an error code from it or search it with
     * contains.
     */
    private String put(String url, JSONObject body) {
        return call(HttpMethod.PUT, url, body, admin).getBody();
    }

    private String code(String answer) {
        return JSONObject.parseObject(answer).getString("code");
    }

    /** quantity and transitionalQuantity of the SKU in warehouse */
    private String stock(String warehouse) {
        // Takes the first SPU's first inventory line, which is enough because each warehouse here
        // holds one SKU.
        JSONObject sku = this.<JSONObject>get(URL + "/spuInventory?warehouseId=" + warehouse, admin)
                .getJSONArray("content").getJSONObject(0).getJSONArray("inventories").getJSONObject(0);
        return sku.getInteger("quantity") + "/" + sku.getInteger("transitionalQuantity");
    }

    private String shopWarehouse(String shop) {
        // A warehouse is tied to a shop by its shopId.
        return post(URL + "/create", new JSONObject().fluentPut("name", "A").fluentPut("shopId", shop), admin);
    }

    /** A shop made through the shop endpoint with a warehouse of its own, which is returned */
    private String shopWithWarehouse(String shop) {
        String warehouse = shopWarehouse(shop);
        // The shop is created with the warehouse id, so later renames of the shop can reach that
        // warehouse.
        post("/channel/channel/shop/create", new JSONObject().fluentPut("id", shop).fluentPut("shopName", "A")
                .fluentPut("warehouseId", warehouse), admin);
        return warehouse;
    }

    @Test
    public void warehousesAreCreatedUpdatedAndRemovedAndABlankNameIsRefused() {
        String shop = shop(channelId);
        String id = shopWarehouse(shop);
        put(URL + "/update", new JSONObject().fluentPut("id", id).fluentPut("name", "B").fluentPut("description", "B-主仓"));
        JSONObject one = get(URL + "/one?id=" + id, admin);
        assertThat(one.getString("name")).isEqualTo("B");
        assertThat(one.getString("shopId")).isEqualTo(shop);
        // The page filter by name finds the renamed warehouse once.
        assertThat(this.<JSONObject>get(URL + "/page?name=B", admin).getIntValue("totalElements")).isEqualTo(1);

        call(HttpMethod.DELETE, URL + "/remove", new JSONObject().fluentPut("id", id), admin);
        // After removal only the main warehouse created before the test is listed.
        assertThat(this.<JSONArray>get(URL + "/list", admin)).hasSize(1);
        // A blank name is refused, and the answer carries the refusal message.
        assertThat(post(URL + "/create", new JSONObject().fluentPut("name", " "), admin)).contains("非法的参数");
    }

    @Test
    public void inputAndOutputChangeTheStockWriteLogsAndRecordsAndOutputRefusesMoreThanThereIs() {
        put(URL + "/input", inventories(10));
        put(URL + "/input", inventories(5).fluentPut("type", TransferType.INPUT_BY_PURCHASE));
        put(URL + "/output", inventories(4).fluentPut("id", main));
        // After 10 in, 5 in and 4 out, the warehouse holds 11, so asking for 12 is refused with
        // 203003.
        assertThat(code(put(URL + "/output", inventories(12).fluentPut("id", main)))).isEqualTo("203003");
        // An output without the warehouse id is refused, and the answer names the field.
        assertThat(put(URL + "/output", inventories(1))).contains("id");

        // 10 + 5 - 4 = 11 on hand, and nothing is in transit because no distribution or transfer
        // took place.
        assertThat(stock(main)).isEqualTo("11/0");
        assertThat(this.<JSONObject>get(URL + "/one?id=" + main, admin).getJSONObject("inventories")
                .getJSONObject(spuCode + "-b").getIntValue("quantity")).isEqualTo(11);
        JSONArray logs = get(URL + "/inventoryLogs?warehouseId=" + main + "&spuCode=" + spuCode + "&day=1", admin);
        // Three logs are expected, including the output logged as 4 rather than -4. The refused
        // output wrote no log.
        assertThat(logs).extracting(log -> ((JSONObject) log).getInteger("quantity")).containsExactlyInAnyOrder(10, 5, 4);
        JSONArray inputs = this.<JSONObject>get(URL + "/inputRecordPage?begin=2000-01-01", admin).getJSONArray("content");
        // Both inputs produced records that are already DONE. Direct inputs do not wait for an
        // intake.
        assertThat(inputs).extracting(record -> ((JSONObject) record).getString("status")).containsExactly("DONE", "DONE");
        assertThat(inputs.getJSONObject(0).getJSONObject("spuInventoryMap").getJSONObject(spuCode)
                .getJSONObject("spu").getString("name")).isEqualTo("Tea");
        // Only the successful output wrote an output record.
        assertThat(this.<JSONObject>get(URL + "/outputRecordPage", admin).getIntValue("totalElements")).isEqualTo(1);
    }

    @Test
    public void distributeAndTransferPutStockInTransitUntilItsInputRecordIsTakenIn() {
        String shop = "shop-" + UUID.randomUUID();
        String target = shopWithWarehouse(shop);
        put(URL + "/input", inventories(10));
        // 6 of the 10 leave the main warehouse toward the shop's warehouse.
        put(URL + "/distribute", inventories(6).fluentPut("targetWarehouseIds", Collections.singletonList(target)));
        // Only 4 are left on hand, so distributing 5 more is refused with 203003.
        assertThat(code(put(URL + "/distribute", inventories(5).fluentPut("targetWarehouseIds",
                Collections.singletonList(target))))).isEqualTo("203003");
        // The 6 distributed units show as transitional in the main warehouse.
        assertThat(stock(main)).isEqualTo("4/6");

        // The distribution created an input record for the target shop, waiting to be taken in.
        InputRecordEntry pending = inputRecordEntryRepository.findOne(QInputRecordEntry.inputRecordEntry.shopId.eq(shop));
        assertThat(pending.getStatus()).isEqualTo(InputRecordStatus.HAVE_NOT_DONE);
        assertThat(pending.getWarehouseId()).isEqualTo(target);
        assertThat(pending.getType()).isEqualTo(TransferType.INPUT_BY_DISTRIBUTE);
        // The channel admin takes the record in by its bn.
        put(URL + "/inputWithRecord", inventories(6).fluentPut("bn", pending.getBn()));
        // After the intake the main warehouse reads 10/0: the 6 are no longer transitional and are
        // counted in its quantity again.
        assertThat(stock(main)).isEqualTo("10/0");
        assertThat(this.<JSONObject>get(URL + "/inputRecord/one?id=" + pending.getId(), admin).getString("status")).isEqualTo("DONE");
        // An unknown bn is refused with 204004.
        assertThat(code(put(URL + "/inputWithRecord", inventories(6).fluentPut("bn", "none")))).isEqualTo("204004");
        // Reusing a bn that has already been taken in gets the same 204004, so a record is taken
        // in only once.
        assertThat(code(put(URL + "/inputWithRecord", inventories(6).fluentPut("bn", pending.getBn())))).isEqualTo("204004");

        put(URL + "/transfer", inventories(3).fluentPut("sourceWarehouseId", main)
                .fluentPut("targetWarehouseIds", Collections.singletonList(target)));
        // 10 - 3 = 7 on hand, and the 3 transferred are transitional.
        assertThat(stock(main)).isEqualTo("7/3");
        // A transfer from a warehouse id that does not exist is refused with 204002.
        assertThat(code(put(URL + "/transfer", inventories(1).fluentPut("sourceWarehouseId", "none")
                .fluentPut("targetWarehouseIds", Collections.singletonList(target))))).isEqualTo("204002");
        JSONObject output = this.<JSONObject>get(URL + "/outputRecordPage?type=OUTPUT_BY_TRANSFER", admin)
                .getJSONArray("content").getJSONObject(0);
        // The transfer's output record points at an input record for the target warehouse.
        assertThat(this.<JSONObject>get(URL + "/inputRecord/one?id=" + output.getString("inputRecordId"), admin).getString("warehouseId")).isEqualTo(target);
        JSONObject distribution = this.<JSONArray>get(URL + "/spuDistribution", admin).getJSONObject(0);
        // The distribution overview has entries only for the main warehouse.
        assertThat(distribution.getJSONObject("spuInventoryMap").keySet()).containsExactly(main);
    }

    @Test
    public void aShopTakesInOnceTheRecordDistributedToIt() {
        String shop = "shop-" + UUID.randomUUID();
        String target = shopWithWarehouse(shop);
        put(URL + "/input", inventories(10));
        put(URL + "/distribute", inventories(4).fluentPut("targetWarehouseIds", Collections.singletonList(target)));
        // The first entry of the output page is this test's only distribution, so its bn
        // identifies the record to take in.
        String bn = this.<JSONObject>get(URL + "/outputRecordPage", admin).getJSONArray("content").getJSONObject(0).getString("bn");
        JSONObject intake = inventories(4).fluentPut("bn", bn);
        // The shop side takes the record in, using an admin of this channel scoped to the shop.
        call(HttpMethod.PUT, "/channel/shop/warehouse/inputWithRecord", intake, channelAdmin(channelId, shop));
        // The target warehouse now holds the 4 distributed units, with none in transit.
        assertThat(stock(target)).isEqualTo("4/0");
        assertThat(this.<JSONObject>get(URL + "/spuInventory?shopId=" + shop, admin).getIntValue("totalElements")).isEqualTo(1);
        // 10 - 4 = 6 left in the main warehouse, and its transitional count is cleared by the
        // shop's intake.
        assertThat(stock(main)).isEqualTo("6/0");
        // A second intake of the same record is refused with 204004.
        assertThat(code(call(HttpMethod.PUT, "/channel/shop/warehouse/inputWithRecord", intake, channelAdmin(channelId, shop)).getBody())).isEqualTo("204004");
    }

    @Test
    public void anotherChannelNeitherReadsNorTakesInTheRecord() {
        String shop = "shop-" + UUID.randomUUID();
        put(URL + "/input", inventories(10));
        put(URL + "/distribute", inventories(4).fluentPut("targetWarehouseIds", Collections.singletonList(shopWithWarehouse(shop))));
        InputRecordEntry pending = inputRecordEntryRepository.findOne(QInputRecordEntry.inputRecordEntry.shopId.eq(shop));
        HttpHeaders other = channelAdmin("channel-" + UUID.randomUUID(), null);
        // The other channel gets a main warehouse of its own, so the refusals below are about the
        // record and not about a missing warehouse.
        call(HttpMethod.POST, URL + "/create", new JSONObject().fluentPut("name", "渠道主仓"), other);
        // The other channel reads an empty body for this channel's record.
        assertThat(call(HttpMethod.GET, URL + "/inputRecord/one?id=" + pending.getId(), null, other).getBody()).isNull();
        // Its intake of the record is refused with 204004.
        assertThat(code(call(HttpMethod.PUT, URL + "/inputWithRecord", inventories(4).fluentPut("bn", pending.getBn()), other).getBody())).isEqualTo("204004");
        // The refused intake left the main warehouse unchanged, with 4 still in transit.
        assertThat(stock(main)).isEqualTo("6/4");
    }

    @Test
    public void inputWithRecordTakesInAPurchaseRecordOfTheSupplier() {
        // Builds a pending purchase record for the main warehouse directly, because no endpoint
        // here creates purchase records.
        InputRecordEntry record = new InputRecordEntry();
        record.setBn("bn-" + UUID.randomUUID());
        record.setType(TransferType.INPUT_BY_PURCHASE);
        record.setStatus(InputRecordStatus.HAVE_NOT_DONE);
        record.setWarehouseId(main);
        record.setChannelId(channelId);
        record.setTenantId("yn");
        record.setSpuInventoryMap(new HashMap<>());
        record = inputRecordEntryRepository.save(record);

        put(URL + "/inputWithRecord", inventories(8).fluentPut("bn", record.getBn()));
        // The record started with an empty map, and the intake body supplies the 8 units.
        assertThat(stock(main)).isEqualTo("8/0");
        assertThat(inputRecordEntryRepository.findOne(record.getId()).getStatus()).isEqualTo(InputRecordStatus.DONE);
        // The keyword search matches the record by its bn.
        assertThat(this.<JSONObject>get(URL + "/inputRecordPage?keyword=" + record.getBn(), admin).getIntValue("totalElements")).isEqualTo(1);
    }

    @Test
    public void spuSaleCountSumsTheShopsLogsOfTheSpu() {
        String shop = "shop-" + UUID.randomUUID();
        // Two logs, of 2 and 3 units, for the same shop and SPU.
        for (int quantity : new int[]{2, 3}) {
            InventoryLogEntry log = new InventoryLogEntry();
            log.setShopId(shop);
            log.setSpuCode(spuCode);
            log.setQuantity(quantity);
            log.setChannelId(channelId);
            log.setTenantId("yn");
            inventoryLogEntryRepository.save(log);
        }
        // The sale count is the sum of the logs: 2 + 3 = 5.
        assertThat(this.<Integer>get(URL + "/spuSaleCount?shopId=" + shop + "&spuCode=" + spuCode, admin)).isEqualTo(5);
        // An admin of another channel gets 0 for the same shop and SPU.
        assertThat(this.<Integer>get(URL + "/spuSaleCount?shopId=" + shop + "&spuCode=" + spuCode, channelAdmin("channel-" + UUID.randomUUID(), null))).isZero();
    }

    @Test
    public void stockMovesNeedTheChannelsMainWarehouse() {
        HttpHeaders stranger = channelAdmin("channel-" + UUID.randomUUID(), null);
        // The stranger's channel has no main warehouse, so input is refused with 204002.
        assertThat(code(call(HttpMethod.PUT, URL + "/input", inventories(1), stranger).getBody())).isEqualTo("204002");
        // Output is refused with the same code even when it names this channel's main warehouse.
        assertThat(code(call(HttpMethod.PUT, URL + "/output", inventories(1).fluentPut("id", main), stranger).getBody())).isEqualTo("204002");
    }

    @Test
    public void goodsCreatedWithItsSpuAndSkusAreTakenIntoTheMainWarehouseAndAShopsNewNameRenamesItsWarehouse() {
        JSONObject command = new JSONObject();
        command.put("goods", new JSONObject().fluentPut("spuCode", spuCode + "-g").fluentPut("name", "Hat"));
        command.put("spu", new JSONObject().fluentPut("code", spuCode + "-g"));
        command.put("skus", Collections.singletonList(new JSONObject().fluentPut("barcode", spuCode + "-g1")));
        command.put("warehouseInput", new JSONObject().fluentPut("inventories", Collections.singletonList(
                new JSONObject().fluentPut("barcode", spuCode + "-g1").fluentPut("spuCode", spuCode + "-g").fluentPut("quantity", 6))));
        // One command creates the goods, its SPU and its SKU, and puts 6 units of that SKU into
        // the main warehouse.
        post("/channel/channel/goods/createWithSpuAndSkus", command, admin);
        assertThat(this.<JSONObject>get(URL + "/one?id=" + main, admin).getJSONObject("inventories")
                .getJSONObject(spuCode + "-g1").getIntValue("quantity")).isEqualTo(6);

        String shop = "shop-" + UUID.randomUUID();
        String warehouse = shopWithWarehouse(shop);
        // Renaming the shop to "B" also renames its warehouse.
        put("/channel/channel/shop/update", new JSONObject().fluentPut("id", shop).fluentPut("shopName", "B"));
        JSONObject renamed = get(URL + "/one?id=" + warehouse, admin);
        assertThat(renamed.getString("name")).isEqualTo("B");
        // The warehouse description becomes the new shop name followed by "-主仓".
        assertThat(renamed.getString("description")).isEqualTo("B-主仓");
    }
}
