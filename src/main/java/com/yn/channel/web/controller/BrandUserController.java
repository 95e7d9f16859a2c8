/*
 * Read-only user-side brand endpoints. Each one builds or receives a QueryDSL predicate, passes it
 * through the inherited withTenantIdAndScopeIds helper and queries BrandEntryRepository; there is
 * no create, update or copy here. Lookup by id, the filtered list and the paged list all use the
 * same scoping, so a brand visible in one is visible in the others.
 */
package com.yn.channel.web.controller;

import com.querydsl.core.types.Predicate;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.yn.channel.query.entry.BrandEntry;
import com.yn.channel.query.entry.QBrandEntry;
import com.yn.channel.query.repository.BrandEntryRepository;
import com.yn.channel.web.controller.base.BaseUserController;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import org.hibernate.validator.constraints.NotBlank;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.querydsl.binding.QuerydslPredicate;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Api(value = "UserBrand", tags = "用户端-Brand")
@Validated
@RequestMapping("/channel/user/brand")
@RestController
public class BrandUserController extends BaseUserController {


    /**
     * Used only for reads; this controller never sends commands.
     */
    @Autowired
    BrandEntryRepository repository;


    @ApiOperation(value = "Brand-id", notes = "Brand-id过滤")
    @ApiImplicitParams({
            @ApiImplicitParam(paramType = "query", name = "id", value = "id", dataType = "String")
    })
    @RequestMapping(value = "/one", method = RequestMethod.GET)
    public BrandEntry one(@NotBlank String id) {
        // The helper's result replaces the id match, and findOne gives null if no brand meets the
        // combined expression.
        BooleanExpression expression = QBrandEntry.brandEntry.id.eq(id);
        expression = withTenantIdAndScopeIds(expression, BrandEntry.class);
    return repository.findOne(expression);
    }

    @ApiOperation(value = "Brand-list", notes = "Brand-条件过滤<br>属性过滤: 例: http://...?name=tony&age=10")
    @RequestMapping(value = "/list", method = RequestMethod.GET)
    public Iterable<BrandEntry> list(@QuerydslPredicate(root = BrandEntry.class) Predicate predicate) {
    // Query parameters are bound to a predicate on BrandEntry and then passed through the helper
    // before querying.
    BooleanExpression expression = withTenantIdAndScopeIds(predicate, BrandEntry.class);
        return repository.findAll(expression);
    }

    @ApiOperation(value = "Brand-page", notes = "Brand-条件过滤+分页<br>属性过滤: 例: http://...?name=tony&age=10<br>page: 页,从0开始, 默认0<br>size: 每页数量, 默认20<br>sort: 排序,默认正序.例: http://...?sort=name&sort=age,asc<br>完整示例: http://...?name=tony&age=10&page=0&size=10&sort=name&sort=age,asc")
    @RequestMapping(value = "/page", method = RequestMethod.GET)
    public Page<BrandEntry> page(@QuerydslPredicate(root = BrandEntry.class) Predicate predicate, Pageable pageable) {
        // Paging and sorting are applied to the already-scoped result.
        BooleanExpression expression = withTenantIdAndScopeIds(predicate, BrandEntry.class);
        return repository.findAll(expression, pageable);
    }

}
