/*
 * Exposes prize entries to the channel side, under the channel-side base controller. Reads by id,
 * by list and by page combine the request's criteria with the inherited withTenantIdAndScopeIds
 * and query PrizeEntryRepository. Create, update and remove forward validated commands through
 * sendAndWait, and create returns its String result.
 */
package com.yn.channel.web.controller;

import com.querydsl.core.types.Predicate;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.yn.channel.prize.api.command.PrizeCreateCommand;
import com.yn.channel.prize.api.command.PrizeRemoveCommand;
import com.yn.channel.prize.api.command.PrizeUpdateCommand;
import com.yn.channel.query.entry.PrizeEntry;
import com.yn.channel.query.entry.QPrizeEntry;
import com.yn.channel.query.repository.PrizeEntryRepository;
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
 * <pre>
 * 渠道端操作控制器
 * </pre>
 *
 **/
@Api(value = "ChannelPrize", tags = "渠道端-Prize")
@Validated
@RequestMapping("/channel/channel/prize")
@RestController
public class PrizeChannelController extends BaseChannelController {
    /**
     * Read side for prize entries; all writes go through commands instead.
     */
    @Autowired
    PrizeEntryRepository repository;

    @ApiOperation(value = "Prize-id", notes = "Prize-id过滤")
    @ApiImplicitParams({
            @ApiImplicitParam(paramType = "query", name = "id", value = "id", dataType = "String"),
    })
    @RequestMapping(value = "/one", method = RequestMethod.GET)
    public PrizeEntry one(@NotBlank String id) {
        BooleanExpression expression = QPrizeEntry.prizeEntry.id.eq(id);
        expression = withTenantIdAndScopeIds(expression, PrizeEntry.class);
        return repository.findOne(expression);
    }

    /**
     * The list handler is also named page, overloading the paged method. Spring tells them apart
     * by the /list and /page mappings, and Java by their parameter lists.
     */
    @ApiOperation(value = "Prize-list", notes = "Prize-条件过滤<br>属性过滤: 例: http://...?name=tony&age=10")
    @RequestMapping(value = "/list", method = RequestMethod.GET)
    public Iterable<PrizeEntry> page(
            @QuerydslPredicate(root = PrizeEntry.class) Predicate predicate) {

        // The bound predicate is not queried directly; it first passes through the base-class
        // helper, as in one().
        BooleanExpression expression = withTenantIdAndScopeIds(predicate, PrizeEntry.class);

        // Without a Pageable, the whole matching set is returned in one response.
        return repository.findAll(expression);
    }

    @ApiOperation(value = "Prize-page", notes = "Prize-条件过滤+分页<br>" +
            "属性过滤: 例: http://...?name=tony&age=10<br>" +
            "page: 页,从0开始, 默认0<br>size: 每页数量, 默认20<br>" +
            "sort: 排序,默认正序.例: http://...?sort=name&sort=age,asc<br>" +
            "完整示例: http://...?name=tony&age=10&page=0&size=10&sort=name&sort=age,asc")
    @RequestMapping(value = "/page", method = RequestMethod.GET)
    public Page<PrizeEntry> page(
            @QuerydslPredicate(root = PrizeEntry.class) Predicate predicate, Pageable pageable) {
        // The Pageable carries page, size and sort from the request; the helper's expression
        // decides which rows are counted and paged.
        BooleanExpression expression = withTenantIdAndScopeIds(predicate, PrizeEntry.class);

        return repository.findAll(expression, pageable);
    }

    @ApiOperation(value = "创建Prize", notes = "创建Prize")
    @RequestMapping(value = "/create", method = RequestMethod.POST)
    public String create(@RequestBody @Valid PrizeCreateCommand command) {
        // The String that sendAndWait returns is handed back to the caller as-is.
        return sendAndWait(command);
    }

    @ApiOperation(value = "更新Prize", notes = "更新Prize")
    @RequestMapping(value = "/update", method = RequestMethod.PUT)
    public void update(@RequestBody @Valid PrizeUpdateCommand command) {
        // The validated command is forwarded unchanged, and the send result is discarded.
        sendAndWait(command);
    }

    @ApiOperation(value = "删除Prize", notes = "删除Prize")
    @RequestMapping(value = "/remove", method = RequestMethod.DELETE)
    public void remove(@RequestBody @Valid PrizeRemoveCommand command) {
        // Removal is also forwarded as a command; the read side is not touched here.
        sendAndWait(command);
    }

}
