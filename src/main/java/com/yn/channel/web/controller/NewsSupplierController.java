/*
 * Manages news for the supplier side. The one endpoint returns an entry together with who received
 * it and who has not read it, taking the entry from the repository and the newsmark records
 * pointing at it from MongoTemplate. The list and page endpoints query NewsEntryRepository scoped
 * with withTenantId. The create, update and remove endpoints dispatch commands through
 * sendAndWait; create stamps time and sender itself, and remove expands a multi-id request into
 * one command per id.
 */
package com.yn.channel.web.controller;

import com.querydsl.core.types.Predicate;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.yn.channel.news.api.command.NewsCreateCommand;
import com.yn.channel.news.api.command.NewsRemoveCommand;
import com.yn.channel.news.api.command.NewsUpdateCommand;
import com.yn.channel.query.entry.NewsEntry;
import com.yn.channel.query.entry.NewsmarkEntry;
import com.yn.channel.query.entry.QNewsEntry;
import com.yn.channel.query.repository.NewsEntryRepository;
import com.yn.channel.web.controller.base.BaseSupplierController;
import com.yn.supplier.external.api.exception.YnacError;
import com.yn.supplier.external.api.exception.YnacErrorException;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.validation.Valid;

import org.apache.commons.lang3.time.DateUtils;
import org.hibernate.validator.constraints.NotBlank;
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

@Api(value = "NewsAdmin", tags = { "后台-News" })
@Validated
@RequestMapping(path = "/channel/supplier/news")
@RestController
public class NewsSupplierController extends BaseSupplierController {

	@Autowired
	NewsEntryRepository repository;

	// The template is used only for the newsmark lookup, which filters on a reference field rather
	// than going through a repository.
	@Autowired
	MongoTemplate mongoTemplate;

	@ApiOperation(value = "News-id", notes = "News-id过滤")
	@ApiImplicitParams(value = { //
			@ApiImplicitParam(paramType = "query", name = "id", value = "id", dataType = "String") })
	@RequestMapping(value = "/one", method = RequestMethod.GET)
	public Map one(@NotBlank String id) {
		BooleanExpression expression = this.withTenantId(QNewsEntry.newsEntry.id.eq(id), NewsEntry.class);
		NewsEntry news = repository.findOne(expression);
		List<String> receivers = new ArrayList<>();
		List<String> unreads = new ArrayList<>();
		// Marks are looked up only when the scoped entry exists, so an id that withTenantId
		// filters out yields no receiver data.
		if (news != null) {
			// news.$id matches the id stored inside the DBRef in each newsmark's news field, so
			// this finds every mark that references this entry.
			Criteria criteria = Criteria.where("news.$id").is(id);
			List<NewsmarkEntry> newsmarks = mongoTemplate.find(new Query(criteria),NewsmarkEntry.class);
			// Every mark adds its receiver to receivers, but only a mark exactly equal to UNREAD
			// also adds it to unreads. For example, marks UNREAD for a and READ for b give
			// receivers [a, b] and unreads [a]; duplicate receivers are kept.
			newsmarks.stream().forEach(newsmark -> {
				receivers.add(newsmark.getReceiver());
				if("UNREAD".equals(newsmark.getMark())){
					unreads.add(newsmark.getReceiver());
				}
			});
		}
		Map map = new HashMap<>();
		map.put("news", news);
		map.put("receivers", receivers);
		map.put("unreads", unreads);
		return map;
	}

	@ApiOperation(value = "News-list", notes = "News-条件过滤<br>属性过滤: 例: http://...?name=tony&age=10")
	@RequestMapping(value = "/list", method = RequestMethod.GET)
	public Iterable<NewsEntry> page(@QuerydslPredicate(root = NewsEntry.class) Predicate predicate) {
		BooleanExpression expression = this.withTenantId(predicate, NewsEntry.class);
		return this.repository.findAll(expression);
	}

	@ApiOperation(value = "News-page", notes = "News-条件过滤+分页<br>属性过滤: 例: http://...?name=tony&age=10<br>page: 页,从0开始, 默认0<br>size: 每页数量, 默认20<br>sort: 排序,默认正序.例: http://...?sort=name&sort=age,asc<br>完整示例: http://...?name=tony&age=10&page=0&size=10&sort=name&sort=age,asc")
	@RequestMapping(value = "/page", method = RequestMethod.GET)
	public Page<NewsEntry> page(@QuerydslPredicate(root = NewsEntry.class) Predicate predicate, Pageable pageable,
			Date start, Date end, String sender, String title) {
		// The expression starts from withTenantId with no base predicate, and each non-null
		// parameter below is ANDed onto it.
		BooleanExpression exp = this.withTenantId(null, NewsEntry.class);
		// sender and title use contains, so they match substrings rather than whole values.
		if (sender != null) {
			exp = exp.and(QNewsEntry.newsEntry.sender.contains(sender));
		}
		if (title != null) {
			exp = exp.and(QNewsEntry.newsEntry.title.contains(title));
		}
		if (start != null) {
			// after is strict, so an entry whose time equals start is excluded.
			exp = exp.and(QNewsEntry.newsEntry.time.after(start));
		}
		if (end != null) {
			// One day is added to end before the strict before check. With end at midnight of a
			// day, entries up to just before midnight of the next day are included, which covers
			// the whole end day.
			exp = exp.and(QNewsEntry.newsEntry.time.before(DateUtils.addDays(end, 1)));
		}
		Page<NewsEntry> page = this.repository.findAll(exp, pageable);
		// Content is cleared on the loaded objects so the page response omits it; nothing is saved
		// here.
		page.getContent().stream().forEach(news -> news.setContent(null));
		return page;
	}

	@ApiOperation(value = "创建News", notes = "创建News")
	@RequestMapping(value = "/create", method = RequestMethod.POST)
	public String create(@RequestBody @Valid NewsCreateCommand command) {
		// Time and sender are overwritten on the server, so any values sent in the body for them
		// are replaced.
		command.setTime(new Date());
		command.setSender("System");
		return this.sendAndWait(command);
	}

	@ApiOperation(value = "更新News", notes = "更新News")
	@RequestMapping(value = "/update", method = RequestMethod.PUT)
	public void update(@RequestBody @Valid NewsUpdateCommand command) {
		this.sendAndWait(command);
	}

	@ApiOperation(value = "删除News", notes = "删除News")
	@RequestMapping(value = "/remove", method = RequestMethod.DELETE)
	public void remove(@RequestBody @Valid NewsRemoveCommand command) {
		// A non-null ids list takes precedence, and each id gets its own NewsRemoveCommand, sent
		// in turn; if one fails, later ids are not sent. An empty list sends nothing and does not
		// fail. The single id is used only when ids is null, and with neither present the request
		// fails with YnacErrorException.
		if (command.getIds() != null) {
			command.getIds().forEach(id -> {
				NewsRemoveCommand removeCommand = new NewsRemoveCommand();
				removeCommand.setId(id);
				this.sendAndWait(removeCommand);
			});
		} else if (command.getId() != null) {
			this.sendAndWait(command);
		} else {
			throw new YnacErrorException(YnacError.YNAC_101002);
		}
	}

}
