/*
 * Checks the supplier-side stock reports that span all channels' warehouses. Each test builds its
 * own channel, warehouse and goods through the channel-side endpoints, with a random SPU code. It
 * then reads a supplier report and keeps only the rows for that code or channel, so rows from
 * other tests or earlier runs do not affect the counts. The first test covers the per-province
 * totals and page bounds. The second covers per-warehouse rows and their removal with the
 * warehouse.
 */
package com.yn.channel.web.controller;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSONObject;
import com.yn.channel.web.ServiceTest;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.Test;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;

/**
 * The supplier side's inventory reports over every channel's warehouses.
 */
public class InventoryReportTest extends ServiceTest {

    @Test
    public void regionReportSumsAGoodsStockByTheProvinceOfItsChannel() {
        // The supplier-side create returns the new channel's id as the body. Its area "浙江:杭州" is
        // what the region report later reports as province "浙江".
        String channel = rest.postForObject("/channel/supplier/channel/create", new JSONObject()
                .fluentPut("companyName", "report").fluentPut("mobile", "13800000003").fluentPut("area", "浙江:杭州"), String.class);
        // Admin headers for the new channel with no shop; the warehouse, goods and input calls
        // below all run under them.
        HttpHeaders admin = channelAdmin(channel, null);
        exchange(HttpMethod.POST, "/channel/channel/warehouse/create", new JSONObject().fluentPut("name", "渠道主仓"), admin, String.class);
        String spuCode = "spu-" + UUID.randomUUID();
        // The goods name is set to the SPU code so that the region report's "name" column can
        // identify this test's row.
        exchange(HttpMethod.POST, "/channel/channel/goods/create", new JSONObject().fluentPut("spuCode", spuCode)
                .fluentPut("name", spuCode).fluentPut("category", "tea"), admin, String.class);
        // Two barcodes of one SPU are put in by two separate input calls of 4 units each, so the
        // region row must add them: 4 + 4 = 8.
        for (String barcode : new String[]{"a", "b"}) {
            JSONObject inventory = new JSONObject().fluentPut("barcode", spuCode + barcode).fluentPut("spuCode", spuCode).fluentPut("quantity", 4);
            exchange(HttpMethod.PUT, "/channel/channel/warehouse/input",
                    new JSONObject().fluentPut("inventories", Collections.singletonList(inventory)), admin, String.class);
        }

        JSONObject report = JSONObject.parseObject(rest.getForObject("/channel/supplier/regionInventory/page?currentPage=1", String.class));
        // The report lists every channel's goods, so rows are narrowed to this run's SPU before
        // counting.
        List<JSONObject> rows = report.getJSONArray("regionList").stream().map(row -> (JSONObject) row)
                .filter(row -> spuCode.equals(row.getString("name"))).collect(Collectors.toList());
        assertThat(rows).hasSize(1);
        assertThat(rows.get(0).getString("province")).isEqualTo("浙江");
        assertThat(rows.get(0).getIntValue("quantity")).isEqualTo(8);
        // One page holds at most 10 entries.
        assertThat(report.getJSONObject("pageEntry").getJSONArray("dataList").size()).isLessThanOrEqualTo(10);
        // Page 0 and a page far past the last still answer 200 rather than failing.
        for (String page : new String[]{"0", "100000"}) {
            assertThat(rest.getForEntity("/channel/supplier/regionInventory/page?currentPage=" + page, String.class).getStatusCodeValue()).isEqualTo(200);
        }

        assertThat(JSONObject.parseObject(rest.getForObject("/channel/supplier/channelInventory/page", String.class))
                .getJSONArray("channelInventoryEntryList")).isNotNull();
    }

    @Test
    public void channelReportKeepsARowPerStockLineOfEachWarehouseUntilItIsRemoved() {
        // The channel id is only made up for the admin headers; no supplier-side create is needed
        // for the channel report.
        String channel = "channel-" + UUID.randomUUID();
        HttpHeaders admin = channelAdmin(channel, null);
        // The warehouse create answers with the new warehouse id, which the removal below needs.
        String warehouse = exchange(HttpMethod.POST, "/channel/channel/warehouse/create", body("name", "渠道仓"), admin, String.class).getBody();
        String spuCode = "spu-" + UUID.randomUUID();
        // The first input adds two stock lines of 4 each. The second adds 3 more to barcode "a"
        // only, giving a = 7 and b = 4.
        exchange(HttpMethod.PUT, "/channel/channel/warehouse/input", body("inventories", Arrays.asList(
                body("barcode", spuCode + "a", "spuCode", spuCode, "quantity", 4), body("barcode", spuCode + "b", "spuCode", spuCode, "quantity", 4))), admin, String.class);
        exchange(HttpMethod.PUT, "/channel/channel/warehouse/input", body("inventories", Collections.singletonList(
                body("barcode", spuCode + "a", "spuCode", spuCode, "quantity", 3))), admin, String.class);

        List<JSONObject> rows = channelInventories(channel);
        // Each stock line is expected as its own row, not merged per SPU. shopId prints as "null"
        // because the admin headers carry no shop.
        assertThat(rows).extracting(row -> row.getString("shopId") + " " + row.getString("shopName") + " " + row.getString("spuCode") + " "
                + row.getIntValue("quantity")).containsExactlyInAnyOrder("null 渠道仓 " + spuCode + " 7", "null 渠道仓 " + spuCode + " 4");

        // Removing the warehouse must drop all of its rows from the report.
        exchange(HttpMethod.DELETE, "/channel/channel/warehouse/remove", body("id", warehouse), admin, String.class);
        assertThat(channelInventories(channel)).isEmpty();
    }

    /** The rows of the channel inventory report of channel */
    private List<JSONObject> channelInventories(String channel) {
        // The report spans every channel, so rows are filtered by channelId to isolate this test's
        // channel.
        return JSONObject.parseObject(rest.getForObject("/channel/supplier/channelInventory/page", String.class))
                .getJSONArray("channelInventoryEntryList").stream().map(row -> (JSONObject) row)
                .filter(row -> channel.equals(row.getString("channelId"))).collect(Collectors.toList());
    }
}
