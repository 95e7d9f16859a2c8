/*
 * Channel-side cart endpoints that follow the brand controllers' pattern. Reads wrap an id match,
 * or a predicate bound from query parameters, in the inherited withTenantIdAndScopeIds helper and
 * query CartEntryRepository with the result. Create, update and remove validate the request body
 * and forward the command through sendAndWait. Only create returns what sendAndWait yields to the
 * client; update and remove answer with an empty body.
 */
package com.yn.channel.web.controller;

import com.querydsl.core.types.Predicate;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.yn.channel.cart.api.command.CartCreateCommand;
import com.yn.channel.cart.api.command.CartRemoveCommand;
import com.yn.channel.cart.api.command.CartUpdateCommand;
import com.yn.channel.query.entry.CartEntry;
import com.yn.channel.query.entry.QCartEntry;
import com.yn.channel.query.repository.CartEntryRepository;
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

@Api(value = "ChannelCart", tags = "渠道端-Cart")
@Validated
@RequestMapping("/channel/channel/cart")
@RestController
public class CartChannelController extends BaseChannelController {


    /**
     * Cart read model, queried only with expressions returned by the scoping helper.
     */
    @Autowired
    CartEntryRepository repository;


    @ApiOperation(value = "Cart-id", notes = "Cart-id过滤")
    @ApiImplicitParams({
            @ApiImplicitParam(paramType = "query", name = "id", value = "id", dataType = "String")
    })
    @RequestMapping(value = "/one", method = RequestMethod.GET)
    public CartEntry one(@NotBlank String id) {
        // The id match is combined with the helper's conditions, so findOne returns null for a
        // cart that does not meet them as well as for an unknown id.
        BooleanExpression expression = QCartEntry.cartEntry.id.eq(id);
        expression = withTenantIdAndScopeIds(expression, CartEntry.class);
    return repository.findOne(expression);
    }

    @ApiOperation(value = "Cart-list", notes = "Cart-条件过滤<br>属性过滤: 例: http://...?name=tony&age=10")
    @RequestMapping(value = "/list", method = RequestMethod.GET)
    public Iterable<CartEntry> list(@QuerydslPredicate(root = CartEntry.class) Predicate predicate) {
    // The bound predicate never reaches the repository unscoped; only the helper's returned
    // expression is used.
    BooleanExpression expression = withTenantIdAndScopeIds(predicate, CartEntry.class);
        return repository.findAll(expression);
    }

    @ApiOperation(value = "Cart-page", notes = "Cart-条件过滤+分页<br>属性过滤: 例: http://...?name=tony&age=10<br>page: 页,从0开始, 默认0<br>size: 每页数量, 默认20<br>sort: 排序,默认正序.例: http://...?sort=name&sort=age,asc<br>完整示例: http://...?name=tony&age=10&page=0&size=10&sort=name&sort=age,asc")
    @RequestMapping(value = "/page", method = RequestMethod.GET)
    public Page<CartEntry> page(@QuerydslPredicate(root = CartEntry.class) Predicate predicate, Pageable pageable) {
        // The Pageable applies paging and sorting to the scoped result.
        BooleanExpression expression = withTenantIdAndScopeIds(predicate, CartEntry.class);
        return repository.findAll(expression, pageable);
    }

    @ApiOperation(value = "创建Cart", notes = "创建Cart")
    @RequestMapping(value = "/create", method = RequestMethod.POST)
    public String create(@Valid @RequestBody CartCreateCommand command) {
        // The string from sendAndWait is returned unchanged; its content is decided by the
        // inherited sender.
        return sendAndWait(command);
    }

    @ApiOperation(value = "更新Cart", notes = "更新Cart")
    @RequestMapping(value = "/update", method = RequestMethod.PUT)
    public void update(@Valid @RequestBody CartUpdateCommand command) {
        // The value of sendAndWait is discarded here; an exception from it propagates to the
        // caller.
        sendAndWait(command);
    }

    @ApiOperation(value = "删除Cart", notes = "删除Cart")
    @RequestMapping(value = "/remove", method = RequestMethod.DELETE)
    public void remove(@Valid @RequestBody CartRemoveCommand command) {
        // Handled like update: validated body, command sent, nothing returned.
        sendAndWait(command);
    }
}
