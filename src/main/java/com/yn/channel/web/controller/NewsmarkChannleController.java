/*
 * Serves the channel side's REST endpoints for Newsmark records. Queries go to
 * NewsmarkEntryRepository with QueryDSL predicates, while create, update and remove pass validated
 * commands to the inherited sendAndWait. Each read predicate is narrowed first: by
 * withTenantIdAndScopeIds for one and list, and by withTenantId plus receiver equal to the current
 * admin's id for the page. updateMark combines both paths, reading an entry and then sending an
 * update that marks it READ.
 */
package com.yn.channel.web.controller;

import com.querydsl.core.types.Predicate;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.yn.channel.newsmark.api.command.NewsmarkCreateCommand;
import com.yn.channel.newsmark.api.command.NewsmarkRemoveCommand;
import com.yn.channel.newsmark.api.command.NewsmarkUpdateCommand;
import com.yn.channel.query.entry.NewsmarkEntry;
import com.yn.channel.query.entry.QNewsmarkEntry;
import com.yn.channel.query.repository.NewsmarkEntryRepository;
import com.yn.channel.web.controller.base.BaseChannelController;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import javax.validation.Valid;

import org.hibernate.validator.constraints.NotBlank;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.querydsl.binding.QuerydslPredicate;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Api(value = "NewsmarkUser", tags = "渠道端-Newsmark")
@Validated
@RequestMapping("/channel/channel/newsmark")
@RestController
public class NewsmarkChannleController extends BaseChannelController {
	@Autowired
	NewsmarkEntryRepository repository;

	@ApiOperation(value = "Newsmark-id", notes = "Newsmark-id过滤")
	@ApiImplicitParams({@ApiImplicitParam(paramType = "query", name = "id", value = "id", dataType = "String")})
	@RequestMapping(value = "/one", method = RequestMethod.GET)
	public NewsmarkEntry one(@NotBlank String id) {
		// If the wrapped predicate matches nothing, whether because the id is unknown or because
		// the record fails the extra narrowing, findOne returns null.
		BooleanExpression predicate = withTenantIdAndScopeIds(QNewsmarkEntry.newsmarkEntry.id.eq(id), NewsmarkEntry.class);
		return repository.findOne(predicate);
	}

	@ApiOperation(
			value = "Newsmark-list",
			notes = "Newsmark-条件过滤<br>" +
					"属性过滤: 例: http://...?name=tony&age=10"
	)
	@RequestMapping(value = "/list", method = RequestMethod.GET)
	public Iterable<NewsmarkEntry> page(@QuerydslPredicate(root = NewsmarkEntry.class) Predicate predicate) {
		// Conditions bound from the query string are narrowed as in one and returned in a single
		// result with no paging.
		BooleanExpression filter = withTenantIdAndScopeIds(predicate, NewsmarkEntry.class);
		return repository.findAll(filter);
	}

	@ApiOperation(
			value = "Newsmark-page",
			notes = "Newsmark-条件过滤+分页<br>" +
					"属性过滤: 例: http://...?name=tony&age=10<br>" +
					"page: 页,从0开始, 默认0<br>" +
					"size: 每页数量, 默认20<br>" +
					"sort: 排序,默认正序.例: http://...?sort=name&sort=age,asc<br>" +
					"完整示例: http://...?name=tony&age=10&page=0&size=10&sort=name&sort=age,asc"
	)
	@RequestMapping(value = "/page", method = RequestMethod.GET)
	public Page<NewsmarkEntry> page(
			@QuerydslPredicate(root = NewsmarkEntry.class) Predicate predicate,
			Pageable pageable
	)
	{
		// Besides withTenantId, receiver must equal the current admin's id, so this page holds
		// only marks addressed to the caller, whatever filters the request adds.
		BooleanExpression filter = withTenantId(predicate, NewsmarkEntry.class).and(QNewsmarkEntry.newsmarkEntry.receiver.eq(getAdmin().getId()));
		return repository.findAll(filter, pageable);
	}

	@ApiOperation(value = "创建Newsmark", notes = "创建Newsmark")
	@RequestMapping(value = "/create", method = RequestMethod.POST)
	public String create(@RequestBody @Valid NewsmarkCreateCommand command) {
		return sendAndWait(command);
	}

	@ApiOperation(value = "更新Newsmark", notes = "更新Newsmark")
	@RequestMapping(value = "/update", method = RequestMethod.PUT)
	public void update(@RequestBody @Valid NewsmarkUpdateCommand command) {
		sendAndWait(command);
	}

	@ApiOperation(value = "更新Newsmark状态", notes = "更新Newsmark状态")
	@ApiImplicitParams({@ApiImplicitParam(paramType = "query", name = "id", value = "id", dataType = "String")})
	@RequestMapping(value = "/detail", method = RequestMethod.PUT)
	public NewsmarkEntry updateMark(@RequestBody @Valid NewsmarkUpdateCommand command) {
		// The lookup is keyed on the command's id and on the caller being the receiver, so a mark
		// addressed to someone else is not found.
		BooleanExpression predicate = QNewsmarkEntry.newsmarkEntry.id.eq(command.getId()).and(QNewsmarkEntry.newsmarkEntry.receiver.eq(getAdmin().getId()));
		NewsmarkEntry entry = repository.findOne(predicate);
		// Only an UNREAD entry triggers a change; a missing entry or any other mark sends nothing
		// and returns what was loaded, possibly null.
		if(entry != null && "UNREAD".equals(entry.getMark())){
			// Copies from entry into command, overwriting the body's matching values, so the
			// update carries the stored fields with only mark changed.
			BeanUtils.copyProperties(entry, command);
			command.setMark("READ");
			// Sent with send rather than sendAndWait; the returned entry is the object loaded
			// above, so it still shows UNREAD.
			send(command);
		}
		return entry;
	}

	@ApiOperation(value = "删除Newsmark", notes = "删除Newsmark")
	@RequestMapping(value = "/remove", method = RequestMethod.DELETE)
	public void remove(@RequestBody @Valid NewsmarkRemoveCommand command) {
		sendAndWait(command);
	}

}
