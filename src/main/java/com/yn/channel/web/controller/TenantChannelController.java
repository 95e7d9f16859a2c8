/*
 * Serves tenant records over HTTP, with reads and writes on separate paths. Each read builds a
 * Querydsl expression, routes it through the inherited withTenantIdAndScopeIds and runs the result
 * on TenantEntryRepository. Each write passes its validated command body to the inherited
 * sendAndWait and never touches the repository.
 */
package com.yn.channel.web.controller;

import com.querydsl.core.types.Predicate;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.yn.channel.query.entry.QTenantEntry;
import com.yn.channel.query.entry.TenantEntry;
import com.yn.channel.query.repository.TenantEntryRepository;
import com.yn.channel.tenant.api.command.TenantCreateCommand;
import com.yn.channel.tenant.api.command.TenantRemoveCommand;
import com.yn.channel.tenant.api.command.TenantUpdateCommand;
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

@Api(value = "ChannelTenant", tags = "渠道端-Tenant")
@Validated
@RequestMapping(value = "/channel/channel/tenant")
@RestController
public class TenantChannelController extends BaseChannelController {


	@Autowired
	TenantEntryRepository repository;


    @ApiOperation(value = "Tenant-id", notes = "Tenant-id过滤")
    @ApiImplicitParams({@ApiImplicitParam(paramType = "query", name = "id", value = "id", dataType = "String")})
    @RequestMapping(value = "/one", method = RequestMethod.GET)
    public TenantEntry one(@NotBlank String id){
        // @NotBlank rejects a blank id before this line runs; the equality is only a starting
        // point that the helper extends.
        BooleanExpression expression = QTenantEntry.tenantEntry.id.eq(id);
        expression = withTenantIdAndScopeIds(expression, TenantEntry.class);
        // Returns null when no row satisfies both the id and the helper's conditions, and that
        // null becomes the response.
        return repository.findOne(expression);
    }


    @ApiOperation(value = "Tenant-list", notes = "Tenant-条件过滤<br>"
        + "属性过滤: 例: http://...?name=tony&age=10")
    @RequestMapping(value = "/list", method = RequestMethod.GET)
    public Iterable<TenantEntry> page(@QuerydslPredicate(root = TenantEntry.class) Predicate predicate) {
        // Spring Data binds the query string to this predicate against TenantEntry, e.g.
        // ?name=tony to name = 'tony'; list and page then scope it the same way as one.
        BooleanExpression expression = withTenantIdAndScopeIds(predicate, TenantEntry.class);
        // No paging: every matching row is loaded at once.
        return repository.findAll(expression);
    }


    @ApiOperation(value = "Tenant-page", notes = "Tenant-条件过滤+分页<br>"
        + "属性过滤: 例: http://...?name=tony&age=10<br>"
        + "page: 页,从0开始, 默认0<br>"
        + "size: 每页数量, 默认20<br>"
        + "sort: 排序,默认正序.例: http://...?sort=name&sort=age,asc<br>"
        + "完整示例: http://...?name=tony&age=10&page=0&size=10&sort=name&sort=age,asc")
    @RequestMapping(value = "/page", method = RequestMethod.GET)
    public Page<TenantEntry> page(@QuerydslPredicate(root = TenantEntry.class) Predicate predicate, Pageable pageable) {
        // This differs from list only in the Pageable, which Spring resolves from page, size and
        // sort.
        BooleanExpression expression = withTenantIdAndScopeIds(predicate, TenantEntry.class);
        return repository.findAll(expression, pageable);
    }


    @ApiOperation(value = "创建Tenant", notes = "创建Tenant")
    @RequestMapping(value = "/create", method = RequestMethod.POST)
    public String create(@RequestBody @Valid TenantCreateCommand command) {

        // Whatever sendAndWait yields becomes the response body, which is why create returns
        // String.
        return this.sendAndWait(command);
    }


    @ApiOperation(value = "更新Tenant", notes = "更新Tenant")
    @RequestMapping(value = "/update", method = RequestMethod.PUT)
    public void update(@RequestBody @Valid TenantUpdateCommand command) {

        // The result of sendAndWait is dropped; anything it throws reaches the client because
        // nothing here catches it.
        this.sendAndWait(command);
    }


    @ApiOperation(value = "删除Tenant", notes = "删除Tenant")
    @RequestMapping(value = "/remove", method = RequestMethod.DELETE)
    public void remove(@RequestBody @Valid TenantRemoveCommand command) {

        this.sendAndWait(command);
    }

}
