/*
 * Serves the channel side's REST endpoints for orders. Reads query OrderEntryRepository with
 * predicates wrapped by withTenantIdAndScopeIds, and create, update, remove and status changes are
 * sent as validated commands through sendAndWait. The orderGoods page runs the same filtered,
 * paged query and then reshapes each order with transfer, which groups the order's line items by
 * SPU code into per-SPU entries holding their SKU lines. The rebuilt page keeps the original
 * paging request and total count.
 */
package com.yn.channel.web.controller;

import com.querydsl.core.types.Predicate;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.yn.channel.infrastructure.util.BeanUtils;
import com.yn.channel.order.api.command.OrderCreateCommand;
import com.yn.channel.order.api.command.OrderRemoveCommand;
import com.yn.channel.order.api.command.OrderStatusChangeCommand;
import com.yn.channel.order.api.command.OrderUpdateCommand;
import com.yn.channel.order.api.value.OrderItem;
import com.yn.channel.query.entry.OrderEntry;
import com.yn.channel.query.entry.QOrderEntry;
import com.yn.channel.query.repository.OrderEntryRepository;
import com.yn.channel.query.value.OrderGoodsEntry;
import com.yn.channel.query.value.OrderSkuItemEntry;
import com.yn.channel.query.value.OrderSpuItemEntry;
import com.yn.channel.web.controller.base.BaseChannelController;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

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

@Api(value = "ChannelOrder", tags = "渠道端-Order")
@Validated
@RequestMapping("/channel/channel/order")
@RestController
public class OrderChannelController extends BaseChannelController {
	/**
	 * Injected read-side repository; every query endpoint, orderGoodsPage included, reads through
	 * it.
	 */
	@Autowired
	OrderEntryRepository repository;

	@ApiOperation(value = "Order-id", notes = "Order-id过滤")
	@ApiImplicitParams({@ApiImplicitParam(paramType = "query", name = "id", value = "id", dataType = "String")})
	@RequestMapping(value = "/one", method = RequestMethod.GET)
	public OrderEntry one(@NotBlank String id) {
		// A record that fails the tenant-and-scope wrapper yields null, exactly as an unknown id
		// does.
		BooleanExpression predicate = withTenantIdAndScopeIds(QOrderEntry.orderEntry.id.eq(id), OrderEntry.class);
		return repository.findOne(predicate);
	}

	@ApiOperation(
			value = "Order-list",
			notes = "Order-条件过滤<br>" +
					"属性过滤: 例: http://...?name=tony&age=10"
	)
	@RequestMapping(value = "/list", method = RequestMethod.GET)
	public Iterable<OrderEntry> list(@QuerydslPredicate(root = OrderEntry.class) Predicate predicate) {
		BooleanExpression filter = withTenantIdAndScopeIds(predicate, OrderEntry.class);
		return repository.findAll(filter);
	}

	@ApiOperation(
			value = "Order-page",
			notes = "Order-条件过滤+分页<br>" +
					"属性过滤: 例: http://...?name=tony&age=10<br>" +
					"page: 页,从0开始, 默认0<br>" +
					"size: 每页数量, 默认20<br>" +
					"sort: 排序,默认正序.例: http://...?sort=name&sort=age,asc<br>" +
					"完整示例: http://...?name=tony&age=10&page=0&size=10&sort=name&sort=age,asc"
	)
	@RequestMapping(value = "/page", method = RequestMethod.GET)
	public Page<OrderEntry> page(
			@QuerydslPredicate(root = OrderEntry.class) Predicate predicate,
			Pageable pageable
	)
	{
		BooleanExpression filter = withTenantIdAndScopeIds(predicate, OrderEntry.class);
		return repository.findAll(filter, pageable);
	}

	@ApiOperation(
			value = "OrderSpu形态-page",
			notes = "OrderSpu形态-条件过滤+分页<br>" +
					"属性过滤: 例: http://...?name=tony&age=10<br>" +
					"page: 页,从0开始, 默认0<br>" +
					"size: 每页数量, 默认20<br>" +
					"sort: 排序,默认正序.例: http://...?sort=name&sort=age,asc<br>" +
					"完整示例: http://...?name=tony&age=10&page=0&size=10&sort=name&sort=age,asc"
	)
	@RequestMapping(value = "/orderGoods/page", method = RequestMethod.GET)
	public Page<OrderGoodsEntry> orderGoodsPage(
			@QuerydslPredicate(root = OrderEntry.class) Predicate predicate,
			Pageable pageable
	)
	{
		// Uses the same filter as page, so both endpoints count and slice the same orders.
		BooleanExpression filter = withTenantIdAndScopeIds(predicate, OrderEntry.class);
		Page<OrderEntry> entryPage = repository.findAll(filter, pageable);
		// The capacity is the requested page size, not the content count, since the last page can
		// hold fewer orders.
		ArrayList<OrderGoodsEntry> result = new ArrayList<>(entryPage.getSize());
		entryPage.getContent().forEach((orderEntry) -> result.add(transfer(orderEntry)));
		// The page keeps the incoming pageable and the query's total, so its metadata matches the
		// plain page: with 45 matching orders, size 20 and page 2, the content has 5 grouped
		// orders and totalPages is 3.
		return new PageImpl(result, pageable, entryPage.getTotalElements());
	}

	@ApiOperation(value = "创建Order", notes = "创建Order")
	@RequestMapping(value = "/create", method = RequestMethod.POST)
	public String create(@RequestBody @Valid OrderCreateCommand command) {
		return sendAndWait(command);
	}

	@ApiOperation(value = "更新Order", notes = "更新Order")
	@RequestMapping(value = "/update", method = RequestMethod.PUT)
	public void update(@RequestBody @Valid OrderUpdateCommand command) {
		sendAndWait(command);
	}

	@ApiOperation(value = "删除Order", notes = "删除Order")
	@RequestMapping(value = "/remove", method = RequestMethod.DELETE)
	public void remove(@RequestBody @Valid OrderRemoveCommand command) {
		sendAndWait(command);
	}

	@ApiOperation(value = "更改Order状态", notes = "更改Order状态")
	@RequestMapping(value = "/change_status", method = RequestMethod.PUT)
	public void changeStatus(@RequestBody @Valid OrderStatusChangeCommand command) {
		sendAndWait(command);
	}

	private OrderGoodsEntry transfer(OrderEntry orderEntry) {
		OrderGoodsEntry orderGoodsEntry = new OrderGoodsEntry();
		// orderItems is named in this copy call and is set explicitly at the end from the grouped
		// SPU items.
		BeanUtils.copyProperties(orderEntry, orderGoodsEntry, "orderItems");
		// Keyed by SPU code: one entry is built for the first line item of each code, and later
		// items with that code only add SKU lines to it.
		HashMap<String, OrderSpuItemEntry> spuItemMap = new HashMap<>();
		for(OrderItem orderItem : orderEntry.getOrderItems()){
			// For items (A,s1), (A,s2), (B,s3), this yields two SPU entries: A with two SKU lines
			// and B with one.
			OrderSpuItemEntry spuItem = spuItemMap.get(orderItem.getSpuCode());
			if(spuItem == null){
				spuItem = new OrderSpuItemEntry();
				spuItem.setGoodsId(orderItem.getGoodsId());
				spuItem.setSpuCode(orderItem.getSpuCode());
				spuItem.setSpuSnapshot(orderItem.getSpuSnapshot());
				// The SKU lines are held in a HashSet, so they come out in no fixed order.
				spuItem.setOrderSkuItems(new HashSet<>());
				spuItem.setGoodsSnapshot(orderItem.getGoodsSnapshot());
				// Clears the goods detail on the snapshot this SPU entry holds, which keeps it out
				// of the paged response; goodsSnapshot must be non-null or this line throws.
				spuItem.getGoodsSnapshot().setDetail(null);
				spuItemMap.put(orderItem.getSpuCode(), spuItem);
			}
			// Every line item adds a SKU line, including the item that created its SPU entry.
			OrderSkuItemEntry skuItem = new OrderSkuItemEntry();
			skuItem.setBarcode(orderItem.getBarcode());
			skuItem.setQuantity(orderItem.getQuantity());
			skuItem.setSalePrice(orderItem.getSalePrice());
			skuItem.setSkuSnapshot(orderItem.getSkuSnapshot());
			spuItem.getOrderSkuItems().add(skuItem);
		}
		// The SPU list follows HashMap iteration order, not the order of the line items.
		orderGoodsEntry.setOrderItems(new ArrayList<>(spuItemMap.values()));
		return orderGoodsEntry;
	}
}
