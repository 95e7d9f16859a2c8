/*
 * Serves the shop side's order HTTP endpoints: reads against the order read model and writes sent
 * on as commands. Every read wraps its filter with withTenantIdAndScopeIds before it reaches the
 * repository. The orderGoods reads return the same orders regrouped by transfer, with their lines
 * nested under the spu they belong to. create builds an OrderCreateCommand from the request items,
 * checking shop inventory and on-sale goods and copying goods, spu and sku entries into snapshots.
 * All writes go through sendAndWait.
 */
package com.yn.channel.web.controller;

import com.querydsl.core.types.Predicate;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.yn.channel.common.exception.ObjectNotFoundException;
import com.yn.channel.infrastructure.util.BeanUtils;
import com.yn.channel.order.api.command.OrderCreateCommand;
import com.yn.channel.order.api.command.OrderRemoveCommand;
import com.yn.channel.order.api.command.OrderStatusChangeCommand;
import com.yn.channel.order.api.command.OrderUpdateCommand;
import com.yn.channel.order.api.value.GoodsSnapshot;
import com.yn.channel.order.api.value.OrderFrom;
import com.yn.channel.order.api.value.OrderItem;
import com.yn.channel.order.api.value.OrderType;
import com.yn.channel.order.api.value.SkuSnapshot;
import com.yn.channel.order.api.value.SpuSnapshot;
import com.yn.channel.query.entry.GoodsEntry;
import com.yn.channel.query.entry.OrderEntry;
import com.yn.channel.query.entry.QOrderEntry;
import com.yn.channel.query.entry.QSkuEntry;
import com.yn.channel.query.entry.QSkuInventoryEntry;
import com.yn.channel.query.entry.QSpuEntry;
import com.yn.channel.query.entry.SkuEntry;
import com.yn.channel.query.entry.SkuInventoryEntry;
import com.yn.channel.query.entry.SpuEntry;
import com.yn.channel.query.repository.GoodsEntryRepository;
import com.yn.channel.query.repository.OrderEntryRepository;
import com.yn.channel.query.repository.SkuEntryRepository;
import com.yn.channel.query.repository.SkuInventoryEntryRepository;
import com.yn.channel.query.repository.SpuEntryRepository;
import com.yn.channel.query.value.OrderGoodsEntry;
import com.yn.channel.query.value.OrderSkuItemEntry;
import com.yn.channel.query.value.OrderSpuItemEntry;
import com.yn.channel.web.controller.base.BaseShopController;
import com.yn.channel.web.param.ShopMemberOrderCreateCommand;
import com.yn.channel.web.param.ShopOrderItem;
import com.yn.supplier.external.api.exception.YnacError;
import com.yn.supplier.external.api.exception.YnacErrorException;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import javax.validation.Valid;

import org.hibernate.validator.constraints.NotBlank;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.data.querydsl.binding.QuerydslPredicate;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * 订单
 */
@Api(value = "ShopOrder", tags = "店铺端-Order")
@Validated
@RequestMapping(value = "/channel/shop/order")
@RestController
public class OrderShopController extends BaseShopController {

    /**
     * Order read-model repository, used by every read endpoint and by the existence check in
     * changeStatus.
     */
    @Autowired
    OrderEntryRepository repository;

    @Autowired
    SpuEntryRepository spuEntryRepository;

    @Autowired
    SkuEntryRepository skuEntryRepository;

    @Autowired
    GoodsEntryRepository goodsEntryRepository;

    /**
     * Used only by create, to look up the stock row for each requested barcode within the shop.
     */
    @Autowired
    SkuInventoryEntryRepository skuInventoryEntryRepository;

    @ApiOperation(value = "Order-id", notes = "Order-id过滤")
    @ApiImplicitParams({
            @ApiImplicitParam(paramType = "query", name = "id", value = "id", dataType = "String")
    })
    @RequestMapping(value = "/one", method = RequestMethod.GET)
    public OrderEntry one(@NotBlank String id) {
        // findOne returns null when the wrapped condition matches nothing, and that null is
        // returned to the caller as-is.
        BooleanExpression expression = withTenantIdAndScopeIds(QOrderEntry.orderEntry.id.eq(id), OrderEntry.class);
        return repository.findOne(expression);
    }

    @ApiOperation(value = "Order-list", notes = "Order-条件过滤<br>属性过滤: 例: http://...?name=tony&age=10")
    @RequestMapping(value = "/list", method = RequestMethod.GET)
    public Iterable<OrderEntry> list(@QuerydslPredicate(root = OrderEntry.class) Predicate predicate) {
        // The request parameters become a Querydsl predicate, which is then wrapped the same way
        // as the id lookup in one.
        BooleanExpression expression = withTenantIdAndScopeIds(predicate, OrderEntry.class);
        return repository.findAll(expression);
    }

    @ApiOperation(value = "Order-page", notes = "Order-条件过滤+分页<br>属性过滤: 例: http://...?name=tony&age=10<br>page: 页,从0开始, 默认0<br>size: 每页数量, 默认20<br>sort: 排序,默认正序.例: http://...?sort=name&sort=age,asc<br>完整示例: http://...?name=tony&age=10&page=0&size=10&sort=name&sort=age,asc")
    @RequestMapping(value = "/page", method = RequestMethod.GET)
    public Page<OrderEntry> page(@QuerydslPredicate(root = OrderEntry.class) Predicate predicate, Pageable pageable) {
        // Paging and sorting are applied by the repository after the wrapped predicate has
        // filtered the orders.
        BooleanExpression expression = withTenantIdAndScopeIds(predicate, OrderEntry.class);
        return repository.findAll(expression, pageable);
    }

    @ApiOperation(value = "OrderSpu形态-id", notes = "OrderSpu形态-id过滤")
    @ApiImplicitParams({
            @ApiImplicitParam(paramType = "query", name = "id", value = "id", dataType = "String")
    })
    @RequestMapping(value = "/orderGoods/one", method = RequestMethod.GET)
    public OrderGoodsEntry orderGoodsOne(@NotBlank String id) {
        // Uses the same lookup as one, but the result is regrouped by transfer.
        BooleanExpression expression = withTenantIdAndScopeIds(QOrderEntry.orderEntry.id.eq(id), OrderEntry.class);
        OrderEntry orderEntry = repository.findOne(expression);
        // The null check keeps transfer from being called with no order, since transfer reads the
        // order's items at once.
        return orderEntry == null ? null : transfer(orderEntry);
    }

    @ApiOperation(value = "OrderSpu形态-list", notes = "OrderSpu形态-条件过滤<br>属性过滤: 例: http://...?name=tony&age=10")
    @RequestMapping(value = "/orderGoods/list", method = RequestMethod.GET)
    public List<OrderGoodsEntry> orderGoodsList(@QuerydslPredicate(root = OrderEntry.class) Predicate predicate) {
        BooleanExpression expression = withTenantIdAndScopeIds(predicate, OrderEntry.class);
        Iterable<OrderEntry> all = repository.findAll(expression);
        ArrayList<OrderGoodsEntry> entries = new ArrayList<>();
        // Guards against a null iterable so the endpoint always returns a list, possibly empty.
        if(all!=null) {
            all.forEach(orderEntry -> {
                entries.add(transfer(orderEntry));
            });
        }
        return entries;
    }

    @ApiOperation(value = "OrderSpu形态-page", notes = "OrderSpu形态-条件过滤+分页<br>属性过滤: 例: http://...?name=tony&age=10<br>page: 页,从0开始, 默认0<br>size: 每页数量, 默认20<br>sort: 排序,默认正序.例: http://...?sort=name&sort=age,asc<br>完整示例: http://...?name=tony&age=10&page=0&size=10&sort=name&sort=age,asc")
    @RequestMapping(value = "/orderGoods/page", method = RequestMethod.GET)
    public Page<OrderGoodsEntry> orderGoodsPage(@QuerydslPredicate(root = OrderEntry.class) Predicate predicate, Pageable pageable) {
        BooleanExpression expression = withTenantIdAndScopeIds(predicate, OrderEntry.class);
        Page<OrderEntry> page = repository.findAll(expression, pageable);
        // page.getSize() is the requested page size, not the number of rows returned, so it only
        // sets the starting capacity.
        ArrayList<OrderGoodsEntry> result = new ArrayList<>(page.getSize());

        page.getContent().forEach(orderEntry -> {
            result.add(transfer(orderEntry));
        });
        // Rebuilds the page from the converted content but keeps the original pageable and total
        // count, so the paging figures still describe the order query.
        return new PageImpl<>(result, pageable, page.getTotalElements());
    }

    /**
     * Copies every order property except orderItems, then groups the flat order lines by spuCode.
     * For example, lines (S1, b1), (S1, b2) and (S2, b3) become two spu entries: S1 holding two
     * sku items and S2 holding one. The first line seen for a spu supplies its goodsId, spu
     * snapshot and goods snapshot, and later lines of that spu only add sku items.
     */
    private OrderGoodsEntry transfer(OrderEntry orderEntry) {

        OrderGoodsEntry orderGoodsEntry = new OrderGoodsEntry();
        // orderItems is excluded here because the order's flat list is replaced below by the
        // grouped spu list.
        BeanUtils.copyProperties(orderEntry, orderGoodsEntry, new String[] {"orderItems"});

        HashMap<String, OrderSpuItemEntry> spuItemMap = new HashMap<>();

        for (OrderItem orderItem : orderEntry.getOrderItems()) {
            OrderSpuItemEntry spuItem = spuItemMap.get(orderItem.getSpuCode());
            if (spuItem == null) {
                spuItem = new OrderSpuItemEntry();
                spuItem.setGoodsId(orderItem.getGoodsId());
                spuItem.setSpuCode(orderItem.getSpuCode());
                spuItem.setSpuSnapshot(orderItem.getSpuSnapshot());
                // The sku items go into a HashSet, so two lines count as one only if
                // OrderSkuItemEntry's equals and hashCode call them equal.
                spuItem.setOrderSkuItems(new HashSet<>());
                spuItem.setGoodsSnapshot(orderItem.getGoodsSnapshot());
                // Clears the detail on the goods snapshot taken from the first line of each spu,
                // so the grouped view leaves it out. This requires that line to carry a goods
                // snapshot.
                spuItem.getGoodsSnapshot().setDetail(null);

                spuItemMap.put(orderItem.getSpuCode(), spuItem);
            }

            OrderSkuItemEntry skuItem = new OrderSkuItemEntry();
            skuItem.setBarcode(orderItem.getBarcode());
            skuItem.setQuantity(orderItem.getQuantity());
            skuItem.setSalePrice(orderItem.getSalePrice());
            skuItem.setSkuSnapshot(orderItem.getSkuSnapshot());

            spuItem.getOrderSkuItems().add(skuItem);
        }
        // The spu entries come out in HashMap iteration order, not the order of the original
        // lines.
        orderGoodsEntry.setOrderItems(new ArrayList<>(spuItemMap.values()));
        return orderGoodsEntry;
    }

    @ApiOperation(value = "创建Order", notes = "创建Order")
    @RequestMapping(value = "/create", method = RequestMethod.POST)
    public String create(@RequestBody @Valid ShopMemberOrderCreateCommand command) {
        // A missing or empty item list is rejected with YNAC_101003 before any lookup is made.
        if(command.getOrderItems()==null|| command.getOrderItems().isEmpty()) {
            throw new YnacErrorException(YnacError.YNAC_101003);
        }
        OrderCreateCommand orderCreateCommand = new OrderCreateCommand();
        orderCreateCommand.setOrderItems(new ArrayList<>());
        //设置运费
        orderCreateCommand.setFreight(BigDecimal.ZERO);
        //设置会员减免
        orderCreateCommand.setOffsetAmount(BigDecimal.ZERO);
        //设置sn
        orderCreateCommand.setSn(String.valueOf(System.nanoTime()));
        // Each item is checked and built in order: stock, goods, spu, then sku. The first failure
        // throws, so no command is sent for a partly valid request.
        for (ShopOrderItem shopOrderItem : command.getOrderItems()) {
            //检查库存是否充足
            BooleanExpression expression = withShopId(QSkuInventoryEntry.skuInventoryEntry.barcode.eq(shopOrderItem.getBarcode()), SkuInventoryEntry.class);
            SkuInventoryEntry inventory = skuInventoryEntryRepository.findOne(expression);
            // The request must not exceed the stock. For example, stock 5 with 6 requested gives a
            // negative compareTo and throws YNAC_203003 with the barcode, while a request for 5
            // passes.
            if(inventory==null || inventory.getQuantity().compareTo(shopOrderItem.getQuantity()) < 0) {
                throw new YnacErrorException(YnacError.YNAC_203003, shopOrderItem.getBarcode());
            }
            // This is overwritten on every pass, so the command carries the warehouse of the last
            // item's inventory row.
            orderCreateCommand.setWarehouseId(inventory.getWarehouseId());
            OrderItem orderItem = new OrderItem();
            orderItem.setGoodsId(shopOrderItem.getGoodsId());
            orderItem.setBarcode(shopOrderItem.getBarcode());
            orderItem.setQuantity(shopOrderItem.getQuantity());
            // The sale price is the price sent in the request; nothing here compares it with a
            // stored price.
            orderItem.setSalePrice(shopOrderItem.getPrice());
            GoodsEntry goods = goodsEntryRepository.findOne(shopOrderItem.getGoodsId());
            // The goods must exist and have onSale true, otherwise YNAC_203009 is thrown with the
            // goods id.
            if (goods == null || !goods.getOnSale()) {
                throw new YnacErrorException(YnacError.YNAC_203009, shopOrderItem.getGoodsId());
            }
            // The spu code comes from the stored goods, not the request, and it drives the spu
            // lookup below.
            orderItem.setSpuCode(goods.getSpuCode());
            GoodsSnapshot goodsSnapshot = new GoodsSnapshot();
            BeanUtils.copyProperties(goods, goodsSnapshot);
            orderItem.setGoodsSnapshot(goodsSnapshot);
            // The spu is looked up by code and the current channel id, within the shop's scope.
            SpuEntry spuEntry = spuEntryRepository.findOne(withShopId(
                    QSpuEntry.spuEntry.code.eq(orderItem.getSpuCode()).and(QSpuEntry.spuEntry.channelId.eq(getChannelId())),
                    SpuEntry.class));
            SpuSnapshot spuSnapshot = new SpuSnapshot();
            BeanUtils.copyProperties(spuEntry, spuSnapshot);
            orderItem.setSpuSnapshot(spuSnapshot);
            // The sku is looked up by the item's barcode and the current channel id, within the
            // shop's scope.
            SkuEntry skuEntry = skuEntryRepository.findOne(withShopId(
                    QSkuEntry.skuEntry.barcode.eq(orderItem.getBarcode()).and(QSkuEntry.skuEntry.channelId.eq(getChannelId())),
                    SkuEntry.class));
            SkuSnapshot skuSnapshot = new SkuSnapshot();
            BeanUtils.copyProperties(skuEntry, skuSnapshot);
            orderItem.setSkuSnapshot(skuSnapshot);
            orderCreateCommand.getOrderItems().add(orderItem);
        }
        // Orders placed here are always typed OFFLINE with origin CUSTOM, and the request's member
        // info is passed through unchanged.
        orderCreateCommand.setType(OrderType.OFFLINE);
        orderCreateCommand.setMemberInfo(command.getMemberInfo());
        orderCreateCommand.setOrderFrom(OrderFrom.CUSTOM);
        // Returns the result of sendAndWait for the create command to the caller.
        return sendAndWait(orderCreateCommand);
    }

    @ApiOperation(value = "更新Order", notes = "更新Order")
    @RequestMapping(value = "/update", method = RequestMethod.PUT)
    public void update(@RequestBody @Valid OrderUpdateCommand command) {
        // The update command is sent as received, with no existence check here, unlike
        // changeStatus.
        sendAndWait(command);
    }

    @ApiOperation(value = "删除Order", notes = "删除Order")
    @RequestMapping(value = "/remove", method = RequestMethod.DELETE)
    public void remove(@RequestBody @Valid OrderRemoveCommand command) {
        // The remove command is sent as received, after bean validation only.
        sendAndWait(command);
    }

    @ApiOperation(value = "更改Order状态", notes = "更改Order状态")
    @RequestMapping(value = "/change_status", method = RequestMethod.PUT)
    public void changeStatus(@RequestBody @Valid OrderStatusChangeCommand command) {
        // The order must be found through the same scoped lookup the reads use; otherwise
        // ObjectNotFoundException is thrown and no command is sent.
        if (repository.findOne(withTenantIdAndScopeIds(QOrderEntry.orderEntry.id.eq(command.getId()), OrderEntry.class)) == null) {
            throw new ObjectNotFoundException();
        }
        sendAndWait(command);
    }
}
