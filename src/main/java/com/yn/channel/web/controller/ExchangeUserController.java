/*
 * Serves /channel/user/exchange for the user side, mirroring the channel and shop Exchange
 * controllers, with its inherited helpers from BaseUserController. Reads pass each QueryDSL
 * expression through withTenantIdAndScopeIds and query ExchangeEntryRepository with the returned
 * expression. Writes validate the request body as a command and pass it to sendAndWait. The
 * injected repository is the only state.
 */
package com.yn.channel.web.controller;

import com.querydsl.core.types.Predicate;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.yn.channel.exchange.api.command.ExchangeCreateCommand;
import com.yn.channel.exchange.api.command.ExchangeRemoveCommand;
import com.yn.channel.exchange.api.command.ExchangeUpdateCommand;
import com.yn.channel.query.entry.ExchangeEntry;
import com.yn.channel.query.entry.QExchangeEntry;
import com.yn.channel.query.repository.ExchangeEntryRepository;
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
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Api(value = "UserExchange", tags = {"用户端-Exchange"})
@Validated
@RequestMapping("/channel/user/exchange")
@RestController
public class ExchangeUserController extends BaseUserController{
    @Autowired
    ExchangeEntryRepository repository;

    @ApiOperation(value = "Exchange-id", notes = "Exchange-id过滤")
    @ApiImplicitParams({@ApiImplicitParam(paramType = "query", name = "id", value = "id", dataType = "String")})
    @GetMapping("/one")
    public ExchangeEntry one(@NotBlank String id) {
        // With @Validated on the class, @NotBlank stops an empty or blank id before this equality
        // is built.
        BooleanExpression expression = QExchangeEntry.exchangeEntry.id.eq(id);
        // The id match is never queried alone and always goes through withTenantIdAndScopeIds
        // first.
        expression = withTenantIdAndScopeIds(expression, ExchangeEntry.class);
        // Gives null when the combined expression matches nothing.
        return repository.findOne(expression);
    }

    @ApiOperation(value = "Exchange-list", notes = "Exchange-条件过滤<br>属性过滤: 例: http://...?name=tony&age=10")
    @GetMapping(value = "/list")
    public Iterable<ExchangeEntry> page(@QuerydslPredicate(root = ExchangeEntry.class) Predicate predicate) {
        // Request parameters are bound against ExchangeEntry into this predicate, so ?name=tony
        // becomes name equal to tony.
        BooleanExpression expression = withTenantIdAndScopeIds(predicate, ExchangeEntry.class);
        // Although named page, this overload returns every match unpaged.
        return repository.findAll(expression);
    }

    @ApiOperation(value = "Exchange-page", notes = "Exchange-条件过滤+分页<br>属性过滤: 例: http://...?name=tony&age=10" +
            "<br>page: 页,从0开始, 默认0" +
            "<br>size: 每页数量, 默认20" +
            "<br>sort: 排序,默认正序.例: http://...?sort=name&sort=age,asc" +
            "<br>完整示例: http://...?name=tony&age=10&page=0&size=10&sort=name&sort=age,asc")
    @GetMapping(value = "/page")
    public Page<ExchangeEntry> page(@QuerydslPredicate(root = ExchangeEntry.class) Predicate predicate, Pageable pageable) {
        BooleanExpression expression = withTenantIdAndScopeIds(predicate, ExchangeEntry.class);
        // Pageable comes from the page, size and sort parameters, and the total count uses the
        // same wrapped expression.
        return repository.findAll(expression, pageable);
    }

    @ApiOperation(value = "创建Exchange", notes = "创建Exchange")
    @PostMapping("/create")
    public String create(@Valid @RequestBody ExchangeCreateCommand command) {
        // Only a body that passed @Valid gets here, and the String returned by sendAndWait is sent
        // back.
        return sendAndWait(command);
    }

    @ApiOperation(value = "更新Exchange", notes = "更新Exchange")
    @PutMapping("/update")
    public void update(@Valid @RequestBody ExchangeUpdateCommand command) {
        // The sendAndWait result is discarded, so the reply body is empty.
        sendAndWait(command);
    }

    @ApiOperation(value = "删除Exchange", notes = "删除Exchange")
    @DeleteMapping("/remove")
    public void remove(@Valid @RequestBody ExchangeRemoveCommand command) {
        // The DELETE carries its command in the request body, while the reads use query
        // parameters.
        sendAndWait(command);
    }
}
