/*
 * Serves menu entries to the user-facing side through the user base controller. Every read
 * combines the requested filter with the inherited withTenantIdAndScopeIds helper before querying
 * MenuEntryRepository. Every write passes the validated command unchanged to sendAndWait. Unlike
 * the channel menu controller, it leaves the image field exactly as sent.
 */
package com.yn.channel.web.controller;

import com.querydsl.core.types.Predicate;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.yn.channel.menu.api.command.MenuCreateCommand;
import com.yn.channel.menu.api.command.MenuRemoveCommand;
import com.yn.channel.menu.api.command.MenuUpdateCommand;
import com.yn.channel.query.entry.MenuEntry;
import com.yn.channel.query.entry.QMenuEntry;
import com.yn.channel.query.repository.MenuEntryRepository;
import com.yn.channel.web.controller.base.BaseUserController;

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

@Api(value = "MenuUser", tags = { "用户端-Menu" })
@Validated
@RequestMapping(path = "/supplier/user/menu")
@RestController
public class MenuUserController extends BaseUserController {

	@Autowired
	MenuEntryRepository repository;

	@ApiOperation(value = "Menu-id", notes = "Menu-id过滤")
	@ApiImplicitParams(value = { //
			@ApiImplicitParam(paramType = "query", name = "id", value = "id", dataType = "String") })
	@RequestMapping(value = "/one", method = RequestMethod.GET)
	public MenuEntry one(@NotBlank String id) {
		// findOne searches only with the expression returned by withTenantIdAndScopeIds, so a
		// match on id alone is not enough to return an entry. It returns null when nothing
		// matches.
		BooleanExpression expression = this.withTenantIdAndScopeIds(QMenuEntry.menuEntry.id.eq(id), MenuEntry.class);
		return this.repository.findOne(expression);
	}

	@ApiOperation(value = "Menu-list", notes = "Menu-条件过滤<br>属性过滤: 例: http://...?name=tony&age=10")
	@RequestMapping(value = "/list", method = RequestMethod.GET)
	public Iterable<MenuEntry> page(@QuerydslPredicate(root = MenuEntry.class) Predicate predicate) {
		// @QuerydslPredicate binds query parameters onto MenuEntry properties, e.g. ?name=tony.
		// The same scoping helper is applied before findAll, which returns every match with no
		// paging.
		BooleanExpression expression = this.withTenantIdAndScopeIds(predicate, MenuEntry.class);
		return this.repository.findAll(expression);
	}

	@ApiOperation(value = "Menu-page", notes = "Menu-条件过滤+分页<br>属性过滤: 例: http://...?name=tony&age=10<br>page: 页,从0开始, 默认0<br>size: 每页数量, 默认20<br>sort: 排序,默认正序.例: http://...?sort=name&sort=age,asc<br>完整示例: http://...?name=tony&age=10&page=0&size=10&sort=name&sort=age,asc")
	@RequestMapping(value = "/page", method = RequestMethod.GET)
	public Page<MenuEntry> page(@QuerydslPredicate(root = MenuEntry.class) Predicate predicate, Pageable pageable) {
		// This is the paged variant of the list, with the same scoping; Pageable supplies page,
		// size and sort.
		BooleanExpression expression = this.withTenantIdAndScopeIds(predicate, MenuEntry.class);
		return this.repository.findAll(expression, pageable);
	}

	@ApiOperation(value = "创建Menu", notes = "创建Menu")
	@RequestMapping(value = "/create", method = RequestMethod.POST)
	public String create(@RequestBody @Valid MenuCreateCommand command) {
		// There is no image defaulting here, so a null image reaches the command as sent. The
		// String from sendAndWait is returned to the caller as is.
		return this.sendAndWait(command);
	}

	@ApiOperation(value = "更新Menu", notes = "更新Menu")
	@RequestMapping(value = "/update", method = RequestMethod.PUT)
	public void update(@RequestBody @Valid MenuUpdateCommand command) {
		// The update body is dispatched unchanged, with no field defaulting.
		this.sendAndWait(command);
	}

	@ApiOperation(value = "删除Menu", notes = "删除Menu")
	@RequestMapping(value = "/remove", method = RequestMethod.DELETE)
	public void remove(@RequestBody @Valid MenuRemoveCommand command) {
		this.sendAndWait(command);
	}

}
