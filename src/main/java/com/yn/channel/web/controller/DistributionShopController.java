/*
 * REST endpoints for distribution records on the shop-side path, built on BaseShopController. They
 * mirror the channel-side distribution endpoints: every read narrows its predicate through
 * withTenantIdAndScopeIds before querying DistributionEntryRepository. Each write validates the
 * request body and passes the command to sendAndWait.
 */
package com.yn.channel.web.controller;

import com.querydsl.core.types.Predicate;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.yn.channel.distribution.api.command.DistributionCreateCommand;
import com.yn.channel.distribution.api.command.DistributionRemoveCommand;
import com.yn.channel.distribution.api.command.DistributionUpdateCommand;
import com.yn.channel.query.entry.DistributionEntry;
import com.yn.channel.query.entry.QDistributionEntry;
import com.yn.channel.query.repository.DistributionEntryRepository;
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

@Api(value = "ShopDistribution", tags = "店铺端-Distribution")
@Validated
@RequestMapping("/channel/shop/distribution")
@RestController
public class DistributionShopController extends BaseShopController {

    /**
     * Querydsl repository queried only with the scoped expressions built in the reads below.
     */
    @Autowired
    DistributionEntryRepository repository;

    /**
     * Returns the distribution with the given id, provided it passes the tenant and scope filter
     * from BaseShopController.
     */
    @ApiOperation(value = "Distribution-id", notes = "Distribution-id过滤")
    @ApiImplicitParams({
            @ApiImplicitParam(paramType = "query", name = "id", value = "id", dataType = "String")
    })
    @RequestMapping(value = "/one", method = RequestMethod.GET)
    public DistributionEntry one(@NotBlank String id){
        BooleanExpression expression = withTenantIdAndScopeIds(QDistributionEntry.distributionEntry.id.eq(id),DistributionEntry.class);
        return repository.findOne(expression);
    }

    /**
     * Overloads the Java name page but serves /list, returning every matching record without
     * paging.
     */
    @ApiOperation(value = "Distribution-list", notes = "Distribution-条件过滤<br>属性过滤: 例: http://...?name=tony&age=10")
    @RequestMapping(value = "/list", method = RequestMethod.GET)
    public Iterable<DistributionEntry> page(@QuerydslPredicate(root = DistributionEntry.class) Predicate predicate){
        BooleanExpression expression = withTenantIdAndScopeIds(predicate,DistributionEntry.class);
        return repository.findAll(expression);
    }
    /**
     * Page, size and sort bind to Pageable, and other query parameters bind to DistributionEntry
     * fields. Filtering happens before paging, so a page of size 10 holds at most 10 records that
     * pass the filter.
     */
    @ApiOperation(value = "Distribution-page", notes = "Distribution-条件过滤+分页<br>属性过滤: 例: http://...?name=tony&age=10<br>page: 页,从0开始, 默认0<br>size: 每页数量, 默认20<br>sort: 排序,默认正序.例: http://...?sort=name&sort=age,asc<br>完整示例: http://...?name=tony&age=10&page=0&size=10&sort=name&sort=age,asc")
    @RequestMapping(value = "/page", method = RequestMethod.GET)
    public Page<DistributionEntry> page(@QuerydslPredicate(root = DistributionEntry.class) Predicate predicate, Pageable pageable){
        BooleanExpression expression = withTenantIdAndScopeIds(predicate,DistributionEntry.class);
        return repository.findAll(expression,pageable);
    }

    /**
     * Returns the string result that sendAndWait gives for the create command.
     */
    @ApiOperation(value = "创建Distribution", notes = "创建Distribution")
    @RequestMapping(value = "/create", method = RequestMethod.POST)
    public String create(@RequestBody @Valid DistributionCreateCommand command){
        return sendAndWait(command);
    }

    /**
     * Update and remove forward the validated body unchanged and return nothing; nothing here
     * catches a failure from sendAndWait.
     */
    @ApiOperation(value = "更新Distribution", notes = "更新Distribution")
    @RequestMapping(value = "/update", method = RequestMethod.PUT)
    public void update(@RequestBody @Valid DistributionUpdateCommand command){
        sendAndWait(command);
    }

    @ApiOperation(value = "删除Distribution", notes = "删除Distribution")
    @RequestMapping(value = "/remove", method = RequestMethod.DELETE)
    public void remove(@RequestBody @Valid DistributionRemoveCommand command){
        sendAndWait(command);
    }

}
