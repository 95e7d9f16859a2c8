/*
 * Serves prize records over REST at /channel/user/prize, with reads and writes taking separate
 * paths. Each GET endpoint builds a Querydsl expression, passes it through withTenantIdAndScopeIds
 * inherited from BaseUserController, and queries PrizeEntryRepository with the result. The POST,
 * PUT and DELETE endpoints validate a command body and hand it to the inherited sendAndWait. The
 * only state kept between requests is the injected repository, so the endpoints can be called in
 * any order.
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

@Api(value = "UserPrize", tags = {"用户端-Prize"})
@Validated
@RequestMapping("/channel/user/prize")
@RestController
public class PrizeUserController extends BaseUserController {

    // Read-side repository, used only by the three GET endpoints; the write endpoints never touch
    // it.
    @Autowired
    PrizeEntryRepository repository;

    @ApiOperation(value = "Prize-id", notes = "Prize-id过滤")
    @ApiImplicitParams(@ApiImplicitParam(paramType = "query", name = "id", value = "id", dataType = "String"))
    @RequestMapping(value = "/one", method = RequestMethod.GET)
    public PrizeEntry one(@NotBlank String id) {
        // The class carries @Validated, so method validation rejects a null or blank id before
        // this line runs, and the equality test always has text to compare.
        BooleanExpression expression = QPrizeEntry.prizeEntry.id.eq(id);
        // The returned expression replaces the id-only one, so the repository sees only what
        // withTenantIdAndScopeIds produces; dropping this step would query by id alone.
        expression = withTenantIdAndScopeIds(expression, PrizeEntry.class);
        // Querydsl findOne returns null when no row matches and fails when more than one does.
        return repository.findOne(expression);
    }

    @ApiOperation(value = "Prize-list", notes = "Prize-条件过滤<br>属性过滤: 例: http://...?name=tony&age=10")
    @RequestMapping(value = "/list", method = RequestMethod.GET)
    public Iterable<PrizeEntry> page(@QuerydslPredicate(root = PrizeEntry.class) Predicate predicate) {
        // Spring builds the predicate from query parameters named after PrizeEntry properties,
        // e.g. ?name=tony becomes name = 'tony'; it is wrapped exactly like the id lookup.
        BooleanExpression expression = withTenantIdAndScopeIds(predicate, PrizeEntry.class);
        // Returns every match with no paging, unlike the /page overload below, which shares the
        // method name but not the mapping.
        return repository.findAll(expression);
    }

    @ApiOperation(value = "Prize-page", notes = "Prize-条件过滤+分页<br>属性过滤: 例: http://...?name=tony&age=10"
            + "<br>page: 页,从0开始, 默认0"
            + "<br>size: 每页数量, 默认20"
            + "<br>sort: 排序,默认正序.例: http://...?sort=name&sort=age,asc"
            + "<br>完整示例: http://...?name=tony&age=10&page=0&size=10&sort=name&sort=age,asc")
    @RequestMapping(value = "/page", method = RequestMethod.GET)
    public Page<PrizeEntry> page(@QuerydslPredicate(root = PrizeEntry.class) Predicate predicate, Pageable pageable) {
        // Pageable is read from the page, size and sort parameters; with none given, Spring's
        // defaults yield page 0 holding up to 20 rows.
        BooleanExpression expression = withTenantIdAndScopeIds(predicate, PrizeEntry.class);
        return repository.findAll(expression, pageable);
    }

    @ApiOperation(value = "创建Prize", notes = "创建Prize")
    @RequestMapping(value = "/create", method = RequestMethod.POST)
    public String create(@RequestBody @Valid PrizeCreateCommand command) {
        // @Valid has already checked the body, so a failing field ends the request before
        // sendAndWait runs; its String result goes back to the client unchanged.
        return sendAndWait(command);
    }

    @ApiOperation(value = "更新Prize", notes = "更新Prize")
    @RequestMapping(value = "/update", method = RequestMethod.PUT)
    public void update(@RequestBody @Valid PrizeUpdateCommand command) {
        // The result of sendAndWait is discarded, so a successful update answers with an empty
        // body.
        sendAndWait(command);
    }

    @ApiOperation(value = "删除Prize", notes = "删除Prize")
    @RequestMapping(value = "/remove", method = RequestMethod.DELETE)
    public void remove(@RequestBody @Valid PrizeRemoveCommand command) {
        // Like update, this ignores what sendAndWait returns and reports success only by not
        // failing.
        sendAndWait(command);
    }

}
