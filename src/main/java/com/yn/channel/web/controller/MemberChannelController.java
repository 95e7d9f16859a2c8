/*
 * Serves channel-side HTTP endpoints for members backed by the MemberEntry query repository. The
 * id, list and page reads pass their condition through the inherited withTenantIdAndScopeIds with
 * MemberEntry.class before querying. Create, update and remove forward their validated command to
 * the inherited sendAndWait. No extra filter such as an on-sale flag is added, so list and page
 * return whatever the request predicate and that helper's expression allow.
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
import com.yn.channel.web.controller.base.BaseChannelController;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import javax.validation.Valid;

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

@Api(value = "ChannelMember", tags = "渠道端-Member")
@Validated
@RequestMapping("/channel/channel/member")
@RestController
public class MemberChannelController extends BaseChannelController {
	/**
	 * Query-side member repository read by the id, list and page endpoints.
	 */
	@Autowired
	MemberEntryRepository repository;

	/**
	 * 根据id获取一个实体
	 */
	@ApiOperation(value = "Member-id", notes = "Member-id过滤")
	@ApiImplicitParams({
			@ApiImplicitParam(paramType = "query", name = "id", value = "id", dataType = "String")
	})
	@RequestMapping(value = "/one", method = RequestMethod.GET)
	public MemberEntry one(@NotBlank String id) {
		// Method validation, enabled by @Validated on the class, rejects a blank id before this
		// runs. The id condition then goes through the helper, and findOne returns null when
		// nothing matches.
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
		// Unpaged: every entry matching the request's query parameters and the helper's expression
		// is returned at once.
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
		// Paging and sorting come from the Pageable bound from page, size and sort, and the filter
		// is built exactly as in /list.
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
		// The body has already passed @Valid checks, and sendAndWait's String result is returned
		// as the response.
		return sendAndWait(command);
	}

	/**
	 * update
	 */
	@ApiOperation(value = "更新Member", notes = "更新Member")
	@RequestMapping(value = "/update", method = RequestMethod.PUT)
	public void update(@RequestBody @Valid MemberUpdateCommand command) {
		// sendAndWait's result is discarded, so the response has no body.
		sendAndWait(command);
	}

	/**
	 * remove
	 */
	@ApiOperation(value = "删除Member", notes = "删除Member")
	@RequestMapping(value = "/remove", method = RequestMethod.DELETE)
	public void remove(@RequestBody @Valid MemberRemoveCommand command) {
		// As with update, the remove command is sent and waited on, and nothing is returned.
		sendAndWait(command);
	}

}
