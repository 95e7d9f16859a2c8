/*
 * Exposes channel-side REST endpoints for shipping records: reads query the ShippingEntry
 * repository and writes forward commands. Every read first passes its filter through the inherited
 * withTenantIdAndScopeIds, so the repository only ever sees that combined expression and never the
 * raw client filter. Create, update and remove hand the validated request body straight to
 * sendAndWait without touching the repository.
 */
package com.yn.channel.web.controller;

import com.querydsl.core.types.Predicate;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.yn.channel.query.entry.QShippingEntry;
import com.yn.channel.query.entry.ShippingEntry;
import com.yn.channel.query.repository.ShippingEntryRepository;
import com.yn.channel.shipping.api.command.ShippingCreateCommand;
import com.yn.channel.shipping.api.command.ShippingRemoveCommand;
import com.yn.channel.shipping.api.command.ShippingUpdateCommand;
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

/**
 * Shipping 渠道端控制器
 */
@Api(value = "ChannelShipping", tags = "渠道端-Shipping")
@Validated
@RequestMapping("/channel/channel/shipping")
@RestController
public class ShippingChannelController extends BaseChannelController {

    @Autowired
    ShippingEntryRepository repository;

    @ApiOperation(value = "Shipping-id", notes = "Shipping-id过滤")
    @ApiImplicitParams({
            @ApiImplicitParam(paramType = "query", name = "id", value = "id", dataType = "String")
    })
    @RequestMapping(value = "/one", method = RequestMethod.GET)
    public ShippingEntry one(@NotBlank String id) {
        // Matches a single id; because the class is @Validated, a blank id is rejected by
        // @NotBlank before this line runs.
        BooleanExpression expression = QShippingEntry.shippingEntry.id.eq(id);
        expression = withTenantIdAndScopeIds(expression, ShippingEntry.class);
        // Querydsl findOne returns null when nothing matches, so an unknown or out-of-scope id
        // gives an empty body; more than one match makes Spring Data throw.
        return repository.findOne(expression);
    }

    @ApiOperation(value = "Shipping-list", notes = "Shipping-条件过滤<br>属性过滤: 例: http://...?name=tony&age=10")
    @RequestMapping(value = "/list", method = RequestMethod.GET)
    public Iterable<ShippingEntry> list(@QuerydslPredicate(root = ShippingEntry.class) Predicate predicate) {
        // Spring builds the predicate from query parameters named after ShippingEntry properties;
        // it is narrowed here and never queried as received.
        BooleanExpression expression = withTenantIdAndScopeIds(predicate, ShippingEntry.class);
        return repository.findAll(expression);
    }

    @ApiOperation(value = "Shipping-page", notes = "Shipping-条件过滤+分页<br>属性过滤: 例: http://...?name=tony&age=10<br>page: 页,从0开始, 默认0<br>size: 每页数量, 默认20<br>sort: 排序,默认正序.例: http://...?sort=name&sort=age,asc<br>完整示例: http://...?name=tony&age=10&page=0&size=10&sort=name&sort=age,asc")
    @RequestMapping(value = "/page", method = RequestMethod.GET)
    public Page<ShippingEntry> page(@QuerydslPredicate(root = ShippingEntry.class) Predicate predicate,
                                    Pageable pageable) {
        BooleanExpression expression = withTenantIdAndScopeIds(predicate, ShippingEntry.class);
        // The scope narrowing is applied before paging, so page contents and totals count only
        // rows that pass it.
        return repository.findAll(expression, pageable);
    }

    @ApiOperation(value = "创建Shipping", notes = "创建Shipping")
    @RequestMapping(value = "/create", method = RequestMethod.POST)
    public String create(@RequestBody @Valid ShippingCreateCommand command) {
        // The String result of sendAndWait becomes the response body; this is the only write
        // endpoint here that returns a value.
        return sendAndWait(command);
    }

    @ApiOperation(value = "更新Shipping", notes = "更新Shipping")
    @RequestMapping(value = "/update", method = RequestMethod.PUT)
    public void update(@RequestBody @Valid ShippingUpdateCommand command) {
        // The result of sendAndWait is discarded, so the endpoint answers with an empty body.
        sendAndWait(command);
    }

    @ApiOperation(value = "删除Shipping", notes = "删除Shipping")
    @RequestMapping(value = "/remove", method = RequestMethod.DELETE)
    public void remove(@RequestBody @Valid ShippingRemoveCommand command) {
        // As with update, nothing is returned; any failure inside sendAndWait propagates as the
        // request's error.
        sendAndWait(command);
    }
}
