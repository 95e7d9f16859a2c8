/*
 * Serves user-side HTTP endpoints for goods. Reads build a Querydsl condition, pass it through the
 * inherited withTenantIdAndScopeIds with GoodsEntry.class, and query the GoodsEntry repository.
 * Create, update and remove hand their validated command to the inherited sendAndWait. The list
 * and page reads also add onSale = true, so goods not on sale never appear there, while the
 * single-id lookup adds no such check.
 */
package com.yn.channel.web.controller;

import com.querydsl.core.types.Predicate;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.yn.channel.goods.api.command.GoodsCreateCommand;
import com.yn.channel.goods.api.command.GoodsRemoveCommand;
import com.yn.channel.goods.api.command.GoodsUpdateCommand;
import com.yn.channel.query.entry.GoodsEntry;
import com.yn.channel.query.entry.QGoodsEntry;
import com.yn.channel.query.repository.GoodsEntryRepository;
import com.yn.channel.query.repository.SkuEntryRepository;
import com.yn.channel.query.repository.SpuEntryRepository;
import com.yn.channel.web.controller.base.BaseUserController;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import javax.validation.Valid;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.validator.constraints.NotBlank;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.querydsl.binding.QuerydslPredicate;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Api(value = "GoodsUser", tags = "用户端-Goods")
@Validated
@RequestMapping("/channel/user/goods")
@RestController
public class GoodsUserController extends BaseUserController {
	/**
	 * Query-side repository that each read endpoint in this class queries with a Querydsl
	 * predicate.
	 */
	@Autowired
	GoodsEntryRepository repository;
	@Autowired
	SpuEntryRepository spuEntryRepository;
	@Autowired
	SkuEntryRepository skuEntryRepository;

	/**
	 * 根据id获取一个实体
	 */
	@ApiOperation(value = "Goods-id", notes = "Goods-id过滤")
	@ApiImplicitParams({
			@ApiImplicitParam(paramType = "query", name = "id", value = "id", dataType = "String")
	})
	@RequestMapping(value = "/one", method = RequestMethod.GET)
	public GoodsEntry one(@NotBlank String id) {
		// The id match is built first and then handed to the helper, so the lookup only sees what
		// that helper's expression allows. Unlike /list and /page, no onSale check is added, so an
		// entry not on sale is still returned by id. findOne yields null when nothing matches.
		BooleanExpression expression = QGoodsEntry.goodsEntry.id.eq(id);
		expression = withTenantIdAndScopeIds(expression, GoodsEntry.class);
		// 返回数据
		return repository.findOne(expression);
	}

	/**
	 * page
	 */
	@ApiOperation(value = "Goods-list", notes = "Goods-条件过滤<br>属性过滤: 例: http://...?name=tony&age=10")
	@RequestMapping(value = "/list", method = RequestMethod.GET)
	public Iterable<GoodsEntry> page(
			@QuerydslPredicate(root = GoodsEntry.class) Predicate predicate
	) {
		// Spring builds predicate from the request's query parameters. The inherited helper
		// receives it with GoodsEntry.class, and its BooleanExpression becomes the base that the
		// on-sale condition is ANDed onto.
		BooleanExpression expression = withTenantIdAndScopeIds(predicate, GoodsEntry.class);
		// Only goods with onSale true are kept, and the whole matching set is returned unpaged, so
		// its size grows with the data.
		expression = expression.and(QGoodsEntry.goodsEntry.onSale.eq(true));
		// 返回数据
		return repository.findAll(expression);
	}

	/**
	 * page
	 */
	@ApiOperation(value = "Goods-page", notes = "Goods-条件过滤+分页<br>属性过滤: 例: http://...?name=tony&age=10<br>page: 页,从0开始, 默认0<br>size: 每页数量, 默认20<br>sort: 排序,默认正序.例: http://...?sort=name&sort=age,asc<br>完整示例: http://...?name=tony&age=10&page=0&size=10&sort=name&sort=age,asc")
	@ApiImplicitParams({
			@ApiImplicitParam(paramType = "query", name = "keyword", value = "关键字", dataType = "String")
	})
	@RequestMapping(value = "/page", method = RequestMethod.GET)
	public Page<GoodsEntry> page(
			@QuerydslPredicate(root = GoodsEntry.class) Predicate predicate,
			Pageable pageable,
			String keyword
	) {
		// Same base as /list: the request predicate goes through the inherited helper, then onSale
		// = true is added, before the optional keyword clause.
		BooleanExpression expression = withTenantIdAndScopeIds(predicate, GoodsEntry.class);
		QGoodsEntry qGoodsEntry = QGoodsEntry.goodsEntry;
		expression = expression.and(qGoodsEntry.onSale.eq(true));
		// 关键字搜索
		if (StringUtils.isNotBlank(keyword)) {
			// The three contains checks are ORed, and the group is ANDed on. For example, keyword
			// "tea" keeps an on-sale entry whose title, name or keywords contain "tea". A null,
			// empty or whitespace-only keyword skips this block entirely.
			expression = expression.and(
					qGoodsEntry.title.contains(keyword)
							.or(qGoodsEntry.name.contains(keyword))
							.or(qGoodsEntry.keywords.contains(keyword))
			);
		}
		// 返回数据
		return repository.findAll(expression, pageable);
	}

	/**
	 * create
	 */
	@ApiOperation(value = "创建Goods", notes = "创建Goods")
	@RequestMapping(value = "/create", method = RequestMethod.POST)
	public String create(@RequestBody @Valid GoodsCreateCommand command) {
		// The body has already passed @Valid checks, and the String returned by sendAndWait goes
		// to the client unchanged.
		return sendAndWait(command);
	}

	/**
	 * update
	 */
	@ApiOperation(value = "更新Goods", notes = "更新Goods")
	@RequestMapping(value = "/update", method = RequestMethod.PUT)
	public void update(@RequestBody @Valid GoodsUpdateCommand command) {
		// The result of sendAndWait is discarded, so the response carries no body.
		sendAndWait(command);
	}

	/**
	 * remove
	 */
	@ApiOperation(value = "删除Goods", notes = "删除Goods")
	@RequestMapping(value = "/remove", method = RequestMethod.DELETE)
	public void remove(@RequestBody @Valid GoodsRemoveCommand command) {
		sendAndWait(command);
	}

}
