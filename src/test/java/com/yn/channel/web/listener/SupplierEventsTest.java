/*
 * Tests the service's reactions to supplier events sent over RabbitMQ. Each test gets a fresh
 * channel and a logged-in admin from setup. It publishes events onto the channel.supplier.events
 * queue, then polls the REST endpoints or MongoDB until the expected result appears. Because the
 * listeners run asynchronously, every check on an event's effect goes through await rather than
 * reading right after publish.
 */
package com.yn.channel.web.listener;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.rabbitmq.client.Channel;
import com.yn.channel.query.entry.InputRecordEntry;
import com.yn.channel.query.entry.RoleEntry;
import com.yn.channel.query.entry.WarehouseEntry;
import com.yn.channel.web.ServiceTest;
import com.yn.supplier.external.api.event.ChannelBrandRefreshedEvent;
import com.yn.supplier.external.api.event.ChannelCategoryRefreshedEvent;
import com.yn.supplier.external.api.event.ChannelGradeRefreshedEvent;
import com.yn.supplier.external.api.event.ChannelPaymentSuccessEvent;
import com.yn.supplier.external.api.event.SupplierUserRemovedEvent;
import com.yn.supplier.external.api.event.SupplierWarehouseOutputtedEvent;
import com.yn.supplier.external.api.value.ShippingItemDto;
import com.yn.supplier.external.api.value.SkuDto;
import com.yn.supplier.external.api.value.SpuDto;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import org.axonframework.amqp.eventhandling.AMQPMessage;
import org.axonframework.amqp.eventhandling.AMQPMessageConverter;
import org.axonframework.eventhandling.GenericEventMessage;
import org.junit.Before;
import org.junit.Test;
import org.springframework.amqp.rabbit.connection.ConnectionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;

/**
 * Supplier events published to the service's queue as the supplier system does, and what the
 * listeners joined to the external event processor make of them.
 */
public class SupplierEventsTest extends ServiceTest {

    /**
     * Wraps events as Axon event messages with AMQP properties and body, so the listeners decode
     * them as they would real supplier events.
     */
    @Autowired
    AMQPMessageConverter converter;

    @Autowired
    ConnectionFactory connectionFactory;

    @Autowired
    MongoTemplate mongoTemplate;

    /**
     * Set anew for each test by channelWithLoggedInAdmin.
     */
    private String channelId;

    /**
     * Serves as the admin's login account. It is also the suffix of the order id, SPU code and
     * barcode in the warehouse test.
     */
    private String mobile;

    /**
     * Carries the admin's Channel-Token. Tests keep sending it after an event, so a token the
     * service dropped shows up as error code 201001.
     */
    private HttpHeaders admin;

    /**
     * Routing key channel.supplier.events with the empty exchange name goes through AMQP's default
     * exchange, which delivers to the queue of that name. A new channel is opened per call and
     * closed after the send.
     */
    private void publish(Object event) throws Exception {
        AMQPMessage message = converter.createAMQPMessage(GenericEventMessage.asEventMessage(event));
        Channel channel = connectionFactory.createConnection().createChannel(false);
        channel.basicPublish("", "channel.supplier.events", message.getProperties(), message.getBody());
        channel.close();
    }

    private static void await(Callable<Boolean> done) throws Exception {
        // Polls up to 100 times with 100 ms sleeps, about 10 s in all; if done is true on the
        // first call, nothing sleeps.
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(100);
        }
        // Calls done once more, so a timeout fails the test here instead of letting it go on
        // silently.
        assertThat(done.call()).isTrue();
    }

    private JSONObject channel() {
        // The supplier-side lookup answers with the channel nested under "channel", which is where
        // the tests read purchaseTimes, amount and grade.
        return rest.getForObject("/channel/supplier/channel/one?id=" + channelId, JSONObject.class);
    }

    @Before
    public void channelWithLoggedInAdmin() {
        mobile = mobile();
        // The channel must exist before the admin, because the admin is created with its id.
        channelId = rest.postForObject("/channel/supplier/channel/create", body("companyName", "c", "mobile", mobile), String.class);
        rest.postForObject("/channel/supplier/admin/create",
                body("name", "a", "mobile", mobile, "password", "p", "channelId", channelId), String.class);
        admin = new HttpHeaders();
        // The login answer is the token itself, kept for every channel-side request.
        admin.set("Channel-Token", rest.postForObject("/channel/channel/admin/login",
                body("loginAccount", mobile, "password", "p"), String.class));
    }

    @Test
    public void brandAndCategoryRefreshesCreateThenUpdateTheChannelsOwn() throws Exception {
        ChannelBrandRefreshedEvent brand = new ChannelBrandRefreshedEvent();
        brand.setId("supplier-brand");
        brand.setChannelId(channelId);
        brand.setName("first");
        publish(brand);
        ChannelCategoryRefreshedEvent category = new ChannelCategoryRefreshedEvent();
        category.setId("supplier-category");
        category.setChannelId(channelId);
        category.setName("tea");
        publish(category);
        // The brand must exist before it is copied to a shop, so the test waits for it. The
        // category is not waited on here; the tree check later covers it.
        await(() -> exchange(HttpMethod.GET, "/channel/channel/brand/list", null, admin, JSONArray.class).getBody().size() == 1);
        // a shop's copy of the brand does not stand in the way of the channel's own
        String shop = exchange(HttpMethod.POST, "/channel/channel/shop/create", body("shopName", "s"), admin, String.class).getBody();
        // The copy adds a second brand whose shopId is set. That is why the later check filters on
        // a null shopId to find the channel's own brand.
        exchange(HttpMethod.POST, "/channel/channel/brand/copyToShop?shopId=" + shop, null, admin, String.class);
        // Republishing the same id under a new name must update the channel's brand rather than
        // add another.
        brand.setName("second");
        publish(brand);
        ChannelCategoryRefreshedEvent child = new ChannelCategoryRefreshedEvent();
        child.setId("supplier-child");
        child.setChannelId(channelId);
        child.setName("green");
        // Pointing supId at the first category should place green as the only sub of the first
        // tree.
        child.setSupId(category.getId());
        publish(child);

        await(() -> {
            List<Map<?, ?>> own = exchange(HttpMethod.GET, "/channel/channel/brand/list", null, admin, JSONArray.class).getBody()
                    .stream().map(b -> (Map<?, ?>) b).filter(b -> b.get("shopId") == null).collect(Collectors.toList());
            // supplierBrandId must still hold the supplier's id after the update, which shows the
            // brand kept its link.
            return own.size() == 1 && "second".equals(own.get(0).get("name")) && "supplier-brand".equals(own.get(0).get("supplierBrandId"));
        });
        await(() -> {
            JSONArray trees = exchange(HttpMethod.GET, "/channel/channel/category/trees", null, admin, JSONArray.class).getBody();
            // Guards the early polls, when no tree has been built yet.
            JSONArray subs = trees.isEmpty() ? null : trees.getJSONObject(0).getJSONArray("subs");
            return subs != null && subs.size() == 1 && "green".equals(subs.getJSONObject(0).getString("name"));
        });
    }

    @Test
    public void paymentsCountPurchasesAndAGradeChangeDropsTheAdminsTokens() throws Exception {
        ChannelPaymentSuccessEvent payment = new ChannelPaymentSuccessEvent();
        payment.setChannelId(channelId);
        payment.setAmount(new BigDecimal("100.5"));
        publish(payment);
        // Waits for the first payment to be counted before sending the second, so the two counts
        // are checked separately.
        await(() -> channel().getJSONObject("channel").getIntValue("purchaseTimes") == 1);
        payment.setAmount(new BigDecimal("20"));
        publish(payment);
        await(() -> channel().getJSONObject("channel").getIntValue("purchaseTimes") == 2);
        // 100.5 + 20 = 120.5. Comparing by compareTo ignores scale, so 120.50 would also pass.
        assertThat(channel().getJSONObject("channel").getBigDecimal("amount")).isEqualByComparingTo("120.5");

        ChannelGradeRefreshedEvent grade = new ChannelGradeRefreshedEvent();
        grade.setChannelId(channelId);
        grade.setGradeName("gold");
        publish(grade);
        // Polls until the old token's admin/info request gets code 201001; only then is the grade
        // read.
        await(() -> "201001".equals(exchange(HttpMethod.GET, "/channel/channel/admin/info", null, admin, JSONObject.class)
                .getBody().getString("code")));
        assertThat(channel().getJSONObject("channel").getString("grade")).isEqualTo("gold");
    }

    @Test
    public void warehouseOutputGivesSpusSkusAndAPurchaseInputRecord() throws Exception {
        String warehouseId = exchange(HttpMethod.POST, "/channel/channel/warehouse/create",
                body("name", "main", "description", "c-主仓"), admin, String.class).getBody();
        SupplierWarehouseOutputtedEvent event = new SupplierWarehouseOutputtedEvent();
        event.setChannelId(channelId);
        // The mobile suffix keeps this order id apart from other runs' records, since records are
        // found by it.
        event.setOrderId("po-" + mobile);
        event.setCreated(new Date());
        SpuDto spu = new SpuDto();
        spu.setCode("spu-" + mobile);
        event.setSpuDtos(Collections.singletonList(spu));
        SkuDto sku = new SkuDto();
        sku.setBarcode("sku-" + mobile);
        sku.setSpuCode(spu.getCode());
        event.setSkuDtos(Collections.singletonList(sku));
        ShippingItemDto item = new ShippingItemDto();
        item.setSpuCode(spu.getCode());
        item.setBarcode(sku.getBarcode());
        item.setQuantity(12);
        // One shipping item for the single SPU and SKU, with quantity 12.
        event.setShippingItems(Collections.singletonList(item));
        publish(event);

        Query byOrder = new Query(Criteria.where("orderId").is(event.getOrderId()));
        // Waits on MongoDB directly, as no endpoint is used here to read input records.
        await(() -> mongoTemplate.findOne(byOrder, InputRecordEntry.class) != null);
        InputRecordEntry record = mongoTemplate.findOne(byOrder, InputRecordEntry.class);
        assertThat(record.getWarehouseId()).isEqualTo(warehouseId);
        // The inventory map is keyed by SPU code; the one shipping item gives one inventory entry.
        assertThat(record.getSpuInventoryMap().get(spu.getCode()).getInventories()).hasSize(1);
        // The SKU is created by the event asynchronously, so it is polled for by its barcode.
        await(() -> exchange(HttpMethod.GET, "/channel/channel/sku/list?barcode=" + sku.getBarcode(), null, admin, JSONArray.class)
                .getBody().size() == 1);
    }

    @Test
    public void removedSupplierUserTakesTheChannelWithItsAdminsRolesAndWarehouses() throws Exception {
        // A role and a warehouse are added so that the removal has channel data to delete.
        exchange(HttpMethod.POST, "/channel/channel/role/create", body("name", "r"), admin, String.class);
        exchange(HttpMethod.POST, "/channel/channel/warehouse/create", body("name", "w"), admin, String.class);
        SupplierUserRemovedEvent event = new SupplierUserRemovedEvent();
        event.setChannelId(channelId);
        publish(event);

        // A null body means the channel lookup no longer finds it.
        await(() -> rest.getForObject("/channel/supplier/channel/one?id=" + channelId, String.class) == null);
        Query ofChannel = new Query(Criteria.where("channelId").is(channelId));
        assertThat(mongoTemplate.find(ofChannel, RoleEntry.class)).isEmpty();
        assertThat(mongoTemplate.find(ofChannel, WarehouseEntry.class)).isEmpty();
        // The admin's token no longer works after the channel is removed.
        assertThat(exchange(HttpMethod.GET, "/channel/channel/admin/info", null, admin, JSONObject.class)
                .getBody().getString("code")).isEqualTo("201001");
    }
}
