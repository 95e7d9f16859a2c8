/*
 * Serves news entries under the channel base controller. Reads scope the filter with
 * withTenantIdAndScopeIds and query NewsEntryRepository, while create and update send the
 * validated command through sendAndWait. This controller maps no remove endpoint.
 */
package com.yn.channel.web.controller;

import com.querydsl.core.types.Predicate;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.yn.channel.news.api.command.NewsCreateCommand;
import com.yn.channel.news.api.command.NewsUpdateCommand;
import com.yn.channel.query.entry.NewsEntry;
import com.yn.channel.query.entry.QNewsEntry;
import com.yn.channel.query.repository.NewsEntryRepository;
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

@Api(value = "NewsAdmin", tags = { "渠道端-News" })
@Validated
@RequestMapping(path = "/channel/channel/news")
@RestController
public class NewsChannelController extends BaseChannelController {

	@Autowired
	NewsEntryRepository repository;

	@ApiOperation(value = "News-id", notes = "News-id过滤")
	@ApiImplicitParams(value = { //
			@ApiImplicitParam(paramType = "query", name = "id", value = "id", dataType = "String") })
	@RequestMapping(value = "/one", method = RequestMethod.GET)
	public NewsEntry one(@NotBlank String id) {
		// findOne sees only the combined expression, so it returns null when no entry passes both
		// the id match and the scoping helper.
		BooleanExpression expression = this.withTenantIdAndScopeIds(QNewsEntry.newsEntry.id.eq(id), NewsEntry.class);
		return this.repository.findOne(expression);
	}

	@ApiOperation(value = "News-list", notes = "News-条件过滤<br>属性过滤: 例: http://...?name=tony&age=10")
	@RequestMapping(value = "/list", method = RequestMethod.GET)
	public Iterable<NewsEntry> page(@QuerydslPredicate(root = NewsEntry.class) Predicate predicate) {
		// @QuerydslPredicate binds query parameters onto NewsEntry properties, e.g. ?title=x. The
		// list returns every matching entry with no paging.
		BooleanExpression expression = this.withTenantIdAndScopeIds(predicate, NewsEntry.class);
		return this.repository.findAll(expression);
	}

	@ApiOperation(value = "News-page", notes = "News-条件过滤+分页<br>属性过滤: 例: http://...?name=tony&age=10<br>page: 页,从0开始, 默认0<br>size: 每页数量, 默认20<br>sort: 排序,默认正序.例: http://...?sort=name&sort=age,asc<br>完整示例: http://...?name=tony&age=10&page=0&size=10&sort=name&sort=age,asc")
	@RequestMapping(value = "/page", method = RequestMethod.GET)
	public Page<NewsEntry> page(@QuerydslPredicate(root = NewsEntry.class) Predicate predicate, Pageable pageable) {
		// This uses the same scoping as the list; Pageable adds page, size and sort, and the Page
		// carries the total count.
		BooleanExpression expression = this.withTenantIdAndScopeIds(predicate, NewsEntry.class);
		return this.repository.findAll(expression, pageable);
	}

	@ApiOperation(value = "创建News", notes = "创建News")
	@RequestMapping(value = "/create", method = RequestMethod.POST)
	public String create(@RequestBody @Valid NewsCreateCommand command) {
		// The command is dispatched unchanged. Unlike the supplier-side create, time and sender
		// are not set here, so they come only from the request body.
		return this.sendAndWait(command);
	}

	@ApiOperation(value = "更新News", notes = "更新News")
	@RequestMapping(value = "/update", method = RequestMethod.PUT)
	public void update(@RequestBody @Valid NewsUpdateCommand command) {
		// The update body is dispatched as received.
		this.sendAndWait(command);
	}

}
