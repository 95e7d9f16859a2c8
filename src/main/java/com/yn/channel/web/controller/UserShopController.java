/*
 * Offers the same user queries and commands as the channel controller, mounted at
 * /channel/shop/user and built on BaseShopController, so the scoping helper and sendAndWait it
 * calls are that base's versions. Reads scope a Querydsl condition through withTenantIdAndScopeIds
 * before querying UserEntryRepository; writes only forward the validated command.
 */
package com.yn.channel.web.controller;

import com.querydsl.core.types.Predicate;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.yn.channel.query.entry.QUserEntry;
import com.yn.channel.query.entry.UserEntry;
import com.yn.channel.query.repository.UserEntryRepository;
import com.yn.channel.user.api.command.UserCreateCommand;
import com.yn.channel.user.api.command.UserRemoveCommand;
import com.yn.channel.user.api.command.UserUpdateCommand;
import com.yn.channel.web.controller.base.BaseShopController;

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

@Api(value = "ShopUser", tags = "店铺端-User")
@Validated
@RequestMapping(value = "/channel/shop/user")
@RestController
public class UserShopController extends BaseShopController {


	@Autowired
	UserEntryRepository repository;


    @ApiOperation(value = "User-id", notes = "User-id过滤")
    @ApiImplicitParams({@ApiImplicitParam(paramType = "query", name = "id", value = "id", dataType = "String")})
    @RequestMapping(value = "/one", method = RequestMethod.GET)
    public UserEntry one(@NotBlank String id){
        // Querydsl expressions are immutable, so the helper's result must be reassigned or its
        // conditions are lost.
        BooleanExpression expression = QUserEntry.userEntry.id.eq(id);
        expression = withTenantIdAndScopeIds(expression, UserEntry.class);
        // Yields null when no scoped row has this id.
        return repository.findOne(expression);
    }


    @ApiOperation(value = "User-list", notes = "User-条件过滤<br>"
        + "属性过滤: 例: http://...?name=tony&age=10")
    @RequestMapping(value = "/list", method = RequestMethod.GET)
    public Iterable<UserEntry> page(@QuerydslPredicate(root = UserEntry.class) Predicate predicate) {
        // Query parameters named after UserEntry properties become the predicate, e.g. ?age=10
        // gives age = 10, before the shop-side helper scopes it.
        BooleanExpression expression = withTenantIdAndScopeIds(predicate, UserEntry.class);
        // Returns all matches without a limit.
        return repository.findAll(expression);
    }


    @ApiOperation(value = "User-page", notes = "User-条件过滤+分页<br>"
        + "属性过滤: 例: http://...?name=tony&age=10<br>"
        + "page: 页,从0开始, 默认0<br>"
        + "size: 每页数量, 默认20<br>"
        + "sort: 排序,默认正序.例: http://...?sort=name&sort=age,asc<br>"
        + "完整示例: http://...?name=tony&age=10&page=0&size=10&sort=name&sort=age,asc")
    @RequestMapping(value = "/page", method = RequestMethod.GET)
    public Page<UserEntry> page(@QuerydslPredicate(root = UserEntry.class) Predicate predicate, Pageable pageable) {
        // Scoped like list; the Pageable also carries sort, so ?sort=name&sort=age,asc orders by
        // name and then by age ascending.
        BooleanExpression expression = withTenantIdAndScopeIds(predicate, UserEntry.class);
        return repository.findAll(expression, pageable);
    }


    @ApiOperation(value = "创建User", notes = "创建User")
    @RequestMapping(value = "/create", method = RequestMethod.POST)
    public String create(@RequestBody @Valid UserCreateCommand command) {

        // The create result from sendAndWait is returned unchanged.
        return this.sendAndWait(command);
    }


    @ApiOperation(value = "更新User", notes = "更新User")
    @RequestMapping(value = "/update", method = RequestMethod.PUT)
    public void update(@RequestBody @Valid UserUpdateCommand command) {

        // Nothing is returned; any exception from sendAndWait propagates and fails the request.
        this.sendAndWait(command);
    }


    @ApiOperation(value = "删除User", notes = "删除User")
    @RequestMapping(value = "/remove", method = RequestMethod.DELETE)
    public void remove(@RequestBody @Valid UserRemoveCommand command) {

        // The remove command travels in the DELETE request's body and is validated with @Valid
        // like the others.
        this.sendAndWait(command);
    }


}
