/*
 * REST endpoints that let a signed-in user read their orders and place new ones. Reads bind a
 * QueryDSL predicate and narrow it with withUserIdAndShopId from BaseUserController before
 * querying the order read model. The orderGoods variants reshape each OrderEntry through transfer,
 * which groups line items by SPU code. Writes never save through the repositories. createFromCart
 * and create build an OrderCreateCommand from cart or request data plus goods, inventory, SPU and
 * SKU lookups, then hand it to sendAndWait. Both create paths throw before sending anything when
 * goods are off sale or short of stock.
 */
package com.yn.channel.web.controller;

import com.querydsl.core.types.Predicate;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.yn.channel.cart.api.command.CartRemoveItemsCommand;
import com.yn.channel.cart.api.value.CartItemDTO;
import com.yn.channel.common.exception.ObjectNotFoundException;
import com.yn.channel.order.api.command.OrderCreateCommand;
import com.yn.channel.order.api.command.OrderStatusChangeCommand;
import com.yn.channel.order.api.value.GoodsSnapshot;
import com.yn.channel.order.api.value.OrderFrom;
import com.yn.channel.order.api.value.OrderItem;
import com.yn.channel.order.api.value.SkuSnapshot;
import com.yn.channel.order.api.value.SpuSnapshot;
import com.yn.channel.query.entry.CartEntry;
import com.yn.channel.query.entry.GoodsEntry;
import com.yn.channel.query.entry.OrderEntry;
import com.yn.channel.query.entry.QCartEntry;
import com.yn.channel.query.entry.QOrderEntry;
import com.yn.channel.query.entry.QSkuEntry;
import com.yn.channel.query.entry.QSkuInventoryEntry;
import com.yn.channel.query.entry.QSpuEntry;
import com.yn.channel.query.entry.SkuEntry;
import com.yn.channel.query.entry.SkuInventoryEntry;
import com.yn.channel.query.entry.SpuEntry;
import com.yn.channel.query.repository.CartEntryRepository;
import com.yn.channel.query.repository.GoodsEntryRepository;
import com.yn.channel.query.repository.OrderEntryRepository;
import com.yn.channel.query.repository.SkuEntryRepository;
import com.yn.channel.query.repository.SkuInventoryEntryRepository;
import com.yn.channel.query.repository.SpuEntryRepository;
import com.yn.channel.query.value.CartItemEntry;
import com.yn.channel.query.value.OrderGoodsEntry;
import com.yn.channel.query.value.OrderSkuItemEntry;
import com.yn.channel.query.value.OrderSpuItemEntry;
import com.yn.channel.web.controller.base.BaseUserController;
import com.yn.channel.web.param.UserOrderCreateFromCartCommand;
import com.yn.channel.web.param.UserOrderCreateFromGoodsCommand;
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
import org.springframework.beans.BeanUtils;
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

@Api(value = "UserOrder", tags={"用户端-Order"})
@Validated
@RequestMapping("/channel/user/order")
@RestController
public class OrderUserController extends BaseUserController {

    // Order read model; every query on it here is first narrowed by withUserIdAndShopId.
    @Autowired
    OrderEntryRepository repository;

    @Autowired
    GoodsEntryRepository goodsEntryRepository;

    @Autowired
    CartEntryRepository cartRepository;

    // Looked up by barcode within the shop scope to decide whether the requested quantity is in
    // stock and which warehouse fills it.
    @Autowired
    SkuInventoryEntryRepository skuInventoryEntryRepository;

    @Autowired
    SpuEntryRepository spuEntryRepository;
    @Autowired
    SkuEntryRepository skuEntryRepository;
    @ApiOperation(value = "Order-id", notes = "Order-id过滤")
    @ApiImplicitParams({
        @ApiImplicitParam(paramType = "query", name = "id", value = "id", dataType = "String")
    })
    @RequestMapping(value = "/one", method = RequestMethod.GET)
    public OrderEntry one(@NotBlank String id) {
        // Returns null, not an error, when no order with this id falls inside the caller's scope.
        BooleanExpression expression = withUserIdAndShopId(QOrderEntry.orderEntry.id.eq(id), OrderEntry.class);
        return repository.findOne(expression);
    }


    @ApiOperation(value = "Order-list", notes = "Order-条件过滤<br>属性过滤: 例: http://...?name=tony&age=10")
    @RequestMapping(value = "/list", method = RequestMethod.GET)
    public Iterable<OrderEntry> list(@QuerydslPredicate(root = OrderEntry.class) Predicate predicate) {
        // The filter bound from query parameters goes through withUserIdAndShopId before querying,
        // as in every read in this controller.
        BooleanExpression expression = withUserIdAndShopId(predicate, OrderEntry.class);
        return repository.findAll(expression);
    }

    @ApiOperation(value = "Order-page", notes = "Order-条件过滤+分页<br>属性过滤: 例: http://...?name=tony&age=10<br>page: 页,从0开始, 默认0<br>size: 每页数量, 默认20<br>sort: 排序,默认正序.例: http://...?sort=name&sort=age,asc<br>完整示例: http://...?name=tony&age=10&page=0&size=10&sort=name&sort=age,asc")
    @RequestMapping(value = "/page", method = RequestMethod.GET)
    public Page<OrderEntry> page(@QuerydslPredicate(root = OrderEntry.class) Predicate predicate, Pageable pageable) {
        BooleanExpression expression = withUserIdAndShopId(predicate, OrderEntry.class);
        return repository.findAll(expression, pageable);
    }

    @ApiOperation(value = "OrderSpu形态-id", notes = "OrderSpu形态-id过滤")
    @ApiImplicitParams({
        @ApiImplicitParam(paramType = "query", name = "id", value = "id", dataType = "String")
    })
    @RequestMapping(value = "/orderGoods/one", method = RequestMethod.GET)
    public OrderGoodsEntry orderGoodsOne(@NotBlank String id) {
        BooleanExpression expression = withUserIdAndShopId(QOrderEntry.orderEntry.id.eq(id), OrderEntry.class);
        OrderEntry orderEntry = repository.findOne(expression);
        // A missing order yields a null response instead of reaching transfer, which would fail
        // reading its items.
        return orderEntry == null ? null : transfer(orderEntry);
    }

    @ApiOperation(value = "OrderSpu形态-list", notes = "OrderSpu形态-条件过滤<br>属性过滤: 例: http://...?name=tony&age=10")
    @RequestMapping(value = "/orderGoods/list", method = RequestMethod.GET)
    public List<OrderGoodsEntry> orderGoodsList(@QuerydslPredicate(root = OrderEntry.class) Predicate predicate) {
        BooleanExpression expression = withUserIdAndShopId(predicate, OrderEntry.class);
        Iterable<OrderEntry> all = repository.findAll(expression);
        ArrayList<OrderGoodsEntry> entries = new ArrayList<>();
        if(all != null) {
            all.forEach(orderEntry -> {
                entries.add(transfer(orderEntry));
            });
        }
        return entries;
    }

    @ApiOperation(value = "OrderSpu形态-page", notes = "OrderSpu形态-条件过滤+分页<br>属性过滤: 例: http://...?name=tony&age=10<br>page: 页,从0开始, 默认0<br>size: 每页数量, 默认20<br>sort: 排序,默认正序.例: http://...?sort=name&sort=age,asc<br>完整示例: http://...?name=tony&age=10&page=0&size=10&sort=name&sort=age,asc")
    @RequestMapping(value = "/orderGoods/page", method = RequestMethod.GET)
    public Page<OrderGoodsEntry> orderGoodsPage(@QuerydslPredicate(root = OrderEntry.class) Predicate predicate, Pageable pageable) {
        BooleanExpression expression = withUserIdAndShopId(predicate, OrderEntry.class);
        Page<OrderEntry> page = repository.findAll(expression, pageable);
        // Capacity is the requested page size; the last page may hold fewer entries.
        ArrayList<OrderGoodsEntry> result = new ArrayList<>(page.getSize());
        page.getContent().forEach(orderEntry -> {
            result.add(transfer(orderEntry));
        });
        // Rewrapped with the original pageable and the underlying total count, so clients get the
        // same paging metadata as the order page, only with converted content.
        return new PageImpl<>(result, pageable, page.getTotalElements());
    }


    @ApiOperation(value = "从购物车创建Order", notes = "从购物车创建Order")
    @RequestMapping(value = "/create_from_cart", method = RequestMethod.POST)
    public String createFromCart(@RequestBody @Valid UserOrderCreateFromCartCommand command) {
        //加载购物车
        CartEntry cart = cartRepository.findOne(withTenantIdAndScopeIds(QCartEntry.cartEntry.userId.eq(getUserId()), CartEntry.class));
        // The cart is found by the current user id under withTenantIdAndScopeIds, unlike the order
        // reads; with no cart there is nothing to order.
        if(cart == null) {
            throw new ObjectNotFoundException();
        }
        //移除已下单的购物车项
        CartRemoveItemsCommand cartRemoveItemsCommand = new CartRemoveItemsCommand();
        cartRemoveItemsCommand.setId(cart.getId());
        // Filled in the loop with each checked item, and sent only after the order has been
        // created.
        cartRemoveItemsCommand.setCartItems(new HashSet<>());
        //创建订单
        OrderCreateCommand orderCreateCommand = new OrderCreateCommand();
        BeanUtils.copyProperties(command, orderCreateCommand);
        orderCreateCommand.setUserId(cart.getUserId());
        // Freight and offset amount start at zero for orders created here.
        orderCreateCommand.setFreight(BigDecimal.ZERO);
        orderCreateCommand.setOffsetAmount(BigDecimal.ZERO);
        // The order number is System.nanoTime as a decimal string, read from a monotonic timer
        // rather than wall-clock time.
        orderCreateCommand.setSn(String.valueOf(System.nanoTime()));
        orderCreateCommand.setOrderItems(new ArrayList<>());

        // Unchecked items are skipped entirely: they neither join the order nor get removed from
        // the cart.
        for (CartItemEntry cartItem : cart.getCartItems()) {
            if(cartItem.getChecked()) {
                //处理购物车
                CartItemDTO cartItemDTO = new CartItemDTO();
                cartItemDTO.setGoodsId(cartItem.getGoodsId());
                cartItemDTO.setBarcode(cartItem.getBarcode());
                cartRemoveItemsCommand.getCartItems().add(cartItemDTO);
                //处理订单
                GoodsEntry goods = goodsEntryRepository.findOne(cartItem.getGoodsId());
                // Goods that are missing or not on sale abort the whole request with YNAC_203009
                // before any command is sent. In that case no order is created and the cart is
                // left unchanged.
                if(goods != null && goods.getOnSale()) {
                    BooleanExpression expression = withShopId(QSkuInventoryEntry.skuInventoryEntry.barcode.eq(cartItem.getBarcode()), SkuInventoryEntry.class);
                    // This inventory row decides the stock check: stock must be at least the cart
                    // quantity. With 5 in stock a quantity of 5 passes, while 6 throws
                    // YNAC_203003.
                    SkuInventoryEntry inventory = skuInventoryEntryRepository.findOne(expression);
                    //判断库存
                    if(inventory != null && inventory.getQuantity().compareTo(cartItem.getQuantity()) >= 0) {
                        //以库存为准
                        orderCreateCommand.setWarehouseId(inventory.getWarehouseId());
                        OrderItem orderItem = new OrderItem();
                        orderItem.setGoodsId(cartItem.getGoodsId());
                        orderItem.setBarcode(cartItem.getBarcode());
                        orderItem.setQuantity(cartItem.getQuantity());
                        orderItem.setSpuCode(goods.getSpuCode());
                        GoodsSnapshot goodsSnapshot = new GoodsSnapshot();
                        // Goods, SPU and SKU properties are copied into snapshot objects on the
                        // order item as they stand at ordering time.
                        BeanUtils.copyProperties(goods, goodsSnapshot);
                        orderItem.setGoodsSnapshot(goodsSnapshot);

                        String shopId = getShopId();
                        // SPU and SKU rows are matched by code or barcode within the caller's shop
                        // id.
                        SpuEntry spuEntry = spuEntryRepository.findOne(QSpuEntry.spuEntry.code.eq(orderItem.getSpuCode()).and(QSpuEntry.spuEntry.shopId.eq(shopId)));
                        SpuSnapshot spuSnapshot = new SpuSnapshot();
                        BeanUtils.copyProperties(spuEntry, spuSnapshot);
                        orderItem.setSpuSnapshot(spuSnapshot);

                        SkuEntry skuEntry = skuEntryRepository.findOne(QSkuEntry.skuEntry.barcode.eq(orderItem.getBarcode()).and(QSkuEntry.skuEntry.shopId.eq(shopId)));
                        SkuSnapshot skuSnapshot = new SkuSnapshot();
                        BeanUtils.copyProperties(skuEntry, skuSnapshot);
                        orderItem.setSkuSnapshot(skuSnapshot);

                        //以当前实时的价格为准
                        orderItem.setSalePrice(goods.getSkuCurrentPrice().get(cartItem.getBarcode()));
                        // The item's sale price is read from the goods' current per-barcode price
                        // map, not from anything stored in the cart.
                        orderCreateCommand.getOrderItems().add(orderItem);
                    } else {
                        throw new YnacErrorException(YnacError.YNAC_203003);
                    }
                } else {
                    throw new YnacErrorException(YnacError.YNAC_203009);
                }
            }
        }
        // Each checked item overwrites warehouseId, so with several items the command carries the
        // warehouse of the last one.
        orderCreateCommand.setOrderFrom(OrderFrom.ORDER);
        // The order is created first and the cart cleared second, so if order creation throws, the
        // checked items stay in the cart.
        String orderId = sendAndWait(orderCreateCommand);
        sendAndWait(cartRemoveItemsCommand);
        return orderId;
    }

    @ApiOperation(value = "立即购买->创建Order", notes = "立即购买->创建Order")
    @RequestMapping(value = "/create", method = RequestMethod.POST)
    public String create(@RequestBody @Valid UserOrderCreateFromGoodsCommand command) {
        //创建订单
        OrderCreateCommand orderCreateCommand = new OrderCreateCommand();
        BeanUtils.copyProperties(command, orderCreateCommand);
        // Same assembly as createFromCart but for one item taken from the request body, with the
        // user id from getUserId() instead of a cart.
        orderCreateCommand.setUserId(getUserId());
        orderCreateCommand.setFreight(BigDecimal.ZERO);
        orderCreateCommand.setOffsetAmount(BigDecimal.ZERO);
        orderCreateCommand.setSn(String.valueOf(System.nanoTime()));
        orderCreateCommand.setOrderItems(new ArrayList<>());

        //处理订单
        OrderItem orderItem = new OrderItem();
        orderItem.setGoodsId(command.getGoodsId());
        orderItem.setBarcode(command.getBarcode());
        orderItem.setQuantity(command.getQuantity());

        //处理订单
        GoodsEntry goods = goodsEntryRepository.findOne(command.getGoodsId());
        // Same rules as the cart path: missing or off-sale goods throw YNAC_203009, and stock
        // below the requested quantity throws YNAC_203003.
        if (goods != null && goods.getOnSale()) {
            BooleanExpression expression = withShopId(QSkuInventoryEntry.skuInventoryEntry.barcode.eq(command.getBarcode()), SkuInventoryEntry.class);
            SkuInventoryEntry inventory = skuInventoryEntryRepository.findOne(expression);
            //判断库存
            if (inventory != null && inventory.getQuantity().compareTo(command.getQuantity()) >= 0) {
                //以库存为准
                orderCreateCommand.setWarehouseId(inventory.getWarehouseId());
                orderItem.setSpuCode(goods.getSpuCode());
                GoodsSnapshot goodsSnapshot = new GoodsSnapshot();
                BeanUtils.copyProperties(goods, goodsSnapshot);
                orderItem.setGoodsSnapshot(goodsSnapshot);

                String shopId = getShopId();
                SpuEntry spuEntry = spuEntryRepository.findOne(QSpuEntry.spuEntry.code.eq(orderItem.getSpuCode()).and(QSpuEntry.spuEntry.shopId.eq(shopId)));
                SpuSnapshot spuSnapshot = new SpuSnapshot();
                BeanUtils.copyProperties(spuEntry, spuSnapshot);
                orderItem.setSpuSnapshot(spuSnapshot);

                SkuEntry skuEntry = skuEntryRepository.findOne(QSkuEntry.skuEntry.barcode.eq(orderItem.getBarcode()).and(QSkuEntry.skuEntry.shopId.eq(shopId)));
                SkuSnapshot skuSnapshot = new SkuSnapshot();
                BeanUtils.copyProperties(skuEntry, skuSnapshot);
                orderItem.setSkuSnapshot(skuSnapshot);

                //以当前实时的价格为准
                orderItem.setSalePrice(goods.getSkuCurrentPrice().get(command.getBarcode()));
                orderCreateCommand.getOrderItems().add(orderItem);
            } else {
                throw new YnacErrorException(YnacError.YNAC_203003);
            }
        } else {
            throw new YnacErrorException(YnacError.YNAC_203009);
        }

        orderCreateCommand.setOrderFrom(OrderFrom.ORDER);
        // No cart is touched here; the String from sendAndWait is returned as the order id.
        String orderId = sendAndWait(orderCreateCommand);
        return orderId;
    }

    // Reshapes an order into SPU groups: items sharing a spuCode become one OrderSpuItemEntry,
    // whose SKU set holds each item's barcode, quantity, sale price and SKU snapshot. For items
    // (A,b1), (A,b2), (B,c1) the result has two groups, with A holding two SKUs. The first item
    // seen for an SPU supplies the group's goodsId and snapshots. Order-level fields are copied
    // except orderItems, which is rebuilt. Groups are kept in a HashMap, so their order in the
    // result need not follow the order's item order.
    private OrderGoodsEntry transfer(OrderEntry orderEntry) {
        OrderGoodsEntry orderGoodsEntry = new OrderGoodsEntry();
        BeanUtils.copyProperties(orderEntry, orderGoodsEntry, "orderItems");
        HashMap<String, OrderSpuItemEntry> spuItemMap = new HashMap<>();
        for (OrderItem orderItem : orderEntry.getOrderItems()) {
            OrderSpuItemEntry spuItem = spuItemMap.get(orderItem.getSpuCode());
            if(spuItem == null) {
                spuItem = new OrderSpuItemEntry();
                spuItem.setGoodsId(orderItem.getGoodsId());
                spuItem.setSpuCode(orderItem.getSpuCode());
                spuItem.setSpuSnapshot(orderItem.getSpuSnapshot());
                spuItem.setOrderSkuItems(new HashSet<>());
                spuItem.setGoodsSnapshot(orderItem.getGoodsSnapshot());
                //不返回商品详情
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
        orderGoodsEntry.setOrderItems(new ArrayList<>(spuItemMap.values()));
        return orderGoodsEntry;
    }

    @ApiOperation(value = "更改Order状态", notes = "更改Order状态")
    @RequestMapping(value = "/change_status", method = RequestMethod.PUT)
    public void changeStatus(@RequestBody @Valid OrderStatusChangeCommand command) {
        // Existence is checked under the caller's scope first, so an id outside it is reported as
        // not found and no command is sent.
        if (repository.findOne(withUserIdAndShopId(QOrderEntry.orderEntry.id.eq(command.getId()), OrderEntry.class)) == null) {
            throw new ObjectNotFoundException();
        }
        sendAndWait(command);
    }

}
