/*
 * Serves refund records at /channel/user/refund under BaseUserController, in the same layout as
 * the prize user controller. GET endpoints turn an id or the request parameters into a Querydsl
 * expression and wrap it with the inherited withTenantIdAndScopeIds. They then read from
 * RefundEntryRepository. POST, PUT and DELETE validate a refund command and send it via the
 * inherited sendAndWait. Besides the injected repository, no state is held across requests.
 */
package com.yn.channel.web.controller;

import com.querydsl.core.types.Predicate;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.yn.channel.query.entry.QRefundEntry;
import com.yn.channel.query.entry.RefundEntry;
import com.yn.channel.query.repository.RefundEntryRepository;
import com.yn.channel.refund.api.command.RefundCreateCommand;
import com.yn.channel.refund.api.command.RefundRemoveCommand;
import com.yn.channel.refund.api.command.RefundUpdateCommand;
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

@Api(value = "UserRefund", tags = {"用户端-Refund"})
@Validated
@RequestMapping("/channel/user/refund")
@RestController
public class RefundUserController extends BaseUserController {

    // Read-only use: only the GET endpoints query it; changes go through sendAndWait.
    @Autowired
    RefundEntryRepository repository;

    @ApiOperation(value = "Refund-id", notes = "Refund-id过滤")
    @ApiImplicitParams(@ApiImplicitParam(paramType = "query", name = "id", value = "id", dataType = "String"))
    @RequestMapping(value = "/one", method = RequestMethod.GET)
    public RefundEntry one(@NotBlank String id) {
        // A blank or missing id is stopped by @NotBlank under the class-level @Validated, so this
        // comparison always has a non-blank value.
        BooleanExpression expression = QRefundEntry.refundEntry.id.eq(id);
        // The id match is replaced by what the BaseUserController version of
        // withTenantIdAndScopeIds returns, so every lookup carries whatever conditions that method
        // adds.
        expression = withTenantIdAndScopeIds(expression, RefundEntry.class);
        // Gives null when nothing matches; several matching rows make findOne throw.
        return repository.findOne(expression);
    }

    @ApiOperation(value = "Refund-list", notes = "Refund-条件过滤<br>属性过滤: 例: http://...?name=tony&age=10")
    @RequestMapping(value = "/list", method = RequestMethod.GET)
    public Iterable<RefundEntry> page(@QuerydslPredicate(root = RefundEntry.class) Predicate predicate) {
        // The predicate comes from query parameters on RefundEntry properties, e.g.
        // ?name=tony&age=10, and is wrapped before any query runs.
        BooleanExpression expression = withTenantIdAndScopeIds(predicate, RefundEntry.class);
        // Returns all matching rows in one response, without paging or a size limit.
        return repository.findAll(expression);
    }

    @ApiOperation(value = "Refund-page", notes = "Refund-条件过滤+分页<br>属性过滤: 例: http://...?name=tony&age=10"
            + "<br>page: 页,从0开始, 默认0"
            + "<br>size: 每页数量, 默认20"
            + "<br>sort: 排序,默认正序.例: http://...?sort=name&sort=age,asc"
            + "<br>完整示例: http://...?name=tony&age=10&page=0&size=10&sort=name&sort=age,asc")
    @RequestMapping(value = "/page", method = RequestMethod.GET)
    public Page<RefundEntry> page(@QuerydslPredicate(root = RefundEntry.class) Predicate predicate, Pageable pageable) {
        // Pageable reads page from 0, size and sort; ?sort=name&sort=age,asc orders by name and
        // then age, both ascending.
        BooleanExpression expression = withTenantIdAndScopeIds(predicate, RefundEntry.class);
        return repository.findAll(expression, pageable);
    }

    @ApiOperation(value = "创建Refund", notes = "创建Refund")
    @RequestMapping(value = "/create", method = RequestMethod.POST)
    public String create(@RequestBody @Valid RefundCreateCommand command) {
        // Invalid bodies fail @Valid before this line; the String from sendAndWait is passed
        // straight back to the client.
        return sendAndWait(command);
    }

    @ApiOperation(value = "更新Refund", notes = "更新Refund")
    @RequestMapping(value = "/update", method = RequestMethod.PUT)
    public void update(@RequestBody @Valid RefundUpdateCommand command) {
        // The result of sendAndWait is thrown away, leaving an empty success response.
        sendAndWait(command);
    }

    @ApiOperation(value = "删除Refund", notes = "删除Refund")
    @RequestMapping(value = "/remove", method = RequestMethod.DELETE)
    public void remove(@RequestBody @Valid RefundRemoveCommand command) {
        // As with update, nothing from sendAndWait is returned, and only an exception signals
        // failure.
        sendAndWait(command);
    }

}
