/*
 * Serves shop-side HTTP endpoints for members. Reads go through the inherited
 * withTenantIdAndScopeIds and the MemberEntry repository, and writes go through the inherited
 * sendAndWait. Create first looks up a member with the same mobile in the current shop via
 * MongoTemplate. If one exists, create turns the request into an update of that member instead of
 * a second create. A lookup by mobile alone is also exposed at /one/mobile.
 */
package com.yn.channel.web.controller;

import com.querydsl.core.types.Predicate;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.yn.channel.member.api.command.MemberCreateCommand;
import com.yn.channel.member.api.command.MemberRemoveCommand;
import com.yn.channel.member.api.command.MemberUpdateCommand;
import com.yn.channel.query.entry.MemberEntry;
import com.yn.channel.query.entry.QMemberEntry;
import com.yn.channel.query.repository.MemberEntryRepository;
import com.yn.channel.web.controller.base.BaseShopController;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.beans.PropertyDescriptor;
import java.util.Arrays;

import javax.validation.Valid;

import org.hibernate.validator.constraints.NotBlank;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.querydsl.binding.QuerydslPredicate;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Api(value = "ShopMember", tags = "店铺端-Member")
@Validated
@RequestMapping("/channel/shop/member")
@RestController
public class MemberShopController extends BaseShopController {
	@Autowired
	MemberEntryRepository repository;

	/**
	 * Used only by findByMobileAndShopId, which queries by raw field names rather than a Querydsl
	 * predicate.
	 */
	@Autowired
	MongoTemplate mongoTemplate;

	/**
	 * 根据id获取一个实体
	 */
	@ApiOperation(value = "Member-id", notes = "Member-id过滤")
	@ApiImplicitParams({
			@ApiImplicitParam(paramType = "query", name = "id", value = "id", dataType = "String")
	})
	@RequestMapping(value = "/one", method = RequestMethod.GET)
	public MemberEntry one(@NotBlank String id) {
		// Blank ids are rejected by method validation first. findOne returns null when the
		// helper-filtered id match finds nothing.
		BooleanExpression expression = QMemberEntry.memberEntry.id.eq(id);
		expression = withTenantIdAndScopeIds(expression, MemberEntry.class);
		// 返回数据
		return repository.findOne(expression);
	}

	/**
	 * page
	 */
	@ApiOperation(value = "Member-list", notes = "Member-条件过滤<br>属性过滤: 例: http://...?name=tony&age=10")
	@RequestMapping(value = "/list", method = RequestMethod.GET)
	public Iterable<MemberEntry> page(
			@QuerydslPredicate(root = MemberEntry.class) Predicate predicate
	) {
		// Unpaged: all matches of the request predicate combined through the helper are returned
		// at once.
		BooleanExpression expression = withTenantIdAndScopeIds(predicate, MemberEntry.class);
		// 返回数据
		return repository.findAll(expression);
	}

	/**
	 * page
	 */
	@ApiOperation(value = "Member-page", notes = "Member-条件过滤+分页<br>属性过滤: 例: http://...?name=tony&age=10<br>page: 页,从0开始, 默认0<br>size: 每页数量, 默认20<br>sort: 排序,默认正序.例: http://...?sort=name&sort=age,asc<br>完整示例: http://...?name=tony&age=10&page=0&size=10&sort=name&sort=age,asc")
	@RequestMapping(value = "/page", method = RequestMethod.GET)
	public Page<MemberEntry> page(
			@QuerydslPredicate(root = MemberEntry.class) Predicate predicate,
			Pageable pageable
	) {
		// Same filter as /list, with page, size and sort taken from the bound Pageable.
		BooleanExpression expression = withTenantIdAndScopeIds(predicate, MemberEntry.class);
		// 返回数据
		return repository.findAll(expression, pageable);
	}

	/**
	 * create
	 */
	@ApiOperation(value = "创建Member", notes = "创建Member")
	@RequestMapping(value = "/create", method = RequestMethod.POST)
	public String create(@RequestBody @Valid MemberCreateCommand command) {
		// getShopId comes from the base class. This lookup matches mobile and shopId only and does
		// not pass through withTenantIdAndScopeIds.
		MemberEntry checkMember = findByMobileAndShopId(command.getMobile(), getShopId());
		if (checkMember != null) {
			MemberUpdateCommand updateCommand = new MemberUpdateCommand();
			// Start from the stored member, so every property the request leaves out keeps its
			// current value.
			BeanUtils.copyProperties(checkMember, updateCommand);
			// 只用请求中有值的属性覆盖已有会员的资料
			BeanWrapper source = new BeanWrapperImpl(command);
			// Names of properties that are null on the request form the ignore list. For example,
			// stored p = "x" with request p = null stays "x", while request p = "y" overwrites it
			// to "y".
			BeanUtils.copyProperties(command, updateCommand, Arrays.stream(source.getPropertyDescriptors())
					.map(PropertyDescriptor::getName).filter(name -> source.getPropertyValue(name) == null).toArray(String[]::new));
			// Set after both copies, so the update targets the found member whatever id value the
			// copies left.
			updateCommand.setId(checkMember.getId());
			sendAndWait(updateCommand);
			// Returns the existing member's id, not sendAndWait's result.
			return checkMember.getId();
		} else {
			// No member with this mobile in this shop, so a normal create runs and sendAndWait's
			// String is returned.
			return sendAndWait(command);
		}
	}

	/**
	 * update
	 */
	@ApiOperation(value = "更新Member", notes = "更新Member")
	@RequestMapping(value = "/update", method = RequestMethod.PUT)
	public void update(@RequestBody @Valid MemberUpdateCommand command) {
		sendAndWait(command);
	}

	/**
	 * remove
	 */
	@ApiOperation(value = "删除Member", notes = "删除Member")
	@RequestMapping(value = "/remove", method = RequestMethod.DELETE)
	public void remove(@RequestBody @Valid MemberRemoveCommand command) {
		sendAndWait(command);
	}


	/**
	 * 根据手机号获取一个实体
	 */
	@ApiOperation(value = "Member-手机号过滤", notes = "Member-手机号过滤")
	@ApiImplicitParams({
			@ApiImplicitParam(paramType = "query", name = "mobile", value = "mobile", dataType = "String")
	})
	@RequestMapping(value = "/one/mobile", method = RequestMethod.GET)
	public MemberEntry findByMobile(@NotBlank String mobile) {
		// Unlike create's lookup, this matches mobile within withTenantIdAndScopeIds rather than
		// by shop id. findOne returns null when no member matches.
		BooleanExpression expression = QMemberEntry.memberEntry.mobile.eq(mobile);
		expression = withTenantIdAndScopeIds(expression, MemberEntry.class);
		// 返回数据
		return repository.findOne(expression);
	}


	/**
	 * Returns the first MemberEntry whose stored mobile and shopId equal the arguments, or null if
	 * none does. Because MongoDB's equality on null also matches missing fields, a null argument
	 * matches documents lacking that field.
	 */
	private MemberEntry findByMobileAndShopId(String mobile, String shopId) {
		return mongoTemplate.findOne(
			new Query(
				Criteria.where("mobile").is(mobile).and("shopId").is(shopId)
			),
			MemberEntry.class
		);
	}

}
