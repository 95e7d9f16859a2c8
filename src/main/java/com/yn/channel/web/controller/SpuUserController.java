/*
 * Offers read-only Spu endpoints under /channel/user/spu. Each one wraps its filter with
 * withTenantId, inherited from BaseUserController, and then queries either the plain Spu
 * repository or the Spu-with-Skus repository. No endpoint here sends commands or returns a
 * code-keyed map. Spring builds filters from query parameters and binds paging from the page, size
 * and sort parameters.
 */
package com.yn.channel.web.controller;

import com.querydsl.core.types.Predicate;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.yn.channel.query.entry.QSpuEntry;
import com.yn.channel.query.entry.QSpuWithSkusEntry;
import com.yn.channel.query.entry.SpuEntry;
import com.yn.channel.query.entry.SpuWithSkusEntry;
import com.yn.channel.query.repository.SpuEntryRepository;
import com.yn.channel.query.repository.SpuWithSkusEntryRepository;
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

/**
 * 用户端Controller
 *
 */
@Api(value = "UserSpu", tags = "用户端-Spu")
@Validated
@RequestMapping("/channel/user/spu")
@RestController
public class SpuUserController extends BaseUserController	
{
	
	/**
	 * Spring injects this repository. The one, list and page endpoints query it.
	 */
	@Autowired
	SpuEntryRepository repository;
    /**
     * This repository is used only by the SpuWithSkus lookup and page.
     */
    @Autowired
    SpuWithSkusEntryRepository spuWithSkusEntryRepository;

    @ApiOperation(value = "Spu-id", notes = "Spu-id过滤")
    @ApiImplicitParams({
            @ApiImplicitParam(paramType = "query", name = "id", value = "id", dataType = "String")
    })
    @RequestMapping(value = "/one", method = RequestMethod.GET)
    public SpuEntry one(@NotBlank String id) {
        // A blank id is rejected by method validation before the query, because the class is
        // marked @Validated. When no row matches the wrapped expression, findOne returns null, and
        // when several rows match it throws.
        BooleanExpression expression = withTenantId(QSpuEntry.spuEntry.id.eq(id), SpuEntry.class);
        return repository.findOne(expression);
    }

    @ApiOperation(value = "Spu-list", notes = "Spu-条件过滤<br>属性过滤: 例: http://...?name=tony&age=10" )
    @RequestMapping(value = "/list", method = RequestMethod.GET)
    public Iterable<SpuEntry> list(@QuerydslPredicate(root = SpuEntry.class) Predicate predicate) {
        // Returns the full filtered result in one response, with no limit on size.
        return repository.findAll(withTenantId(predicate, SpuEntry.class));
    }


    @ApiOperation(value = "Spu-page", notes = "Spu-条件过滤+分页<br>属性过滤: 例: http://...?name=tony&age=10<br>page: 页,从0开始, 默认0<br>size: 每页数量, 默认20<br>sort: 排序,默认正序.例: http://...?sort=name&sort=age,asc<br>完整示例: http://...?keyword=aaa&categoryIds=id1&categoryIds=id2&brandIds=id1&brandIds=id2&page=0&size=10&sort=name&sort=age,asc" )
    @RequestMapping(value = "/page", method = RequestMethod.GET)
    public Page<SpuEntry> page(@QuerydslPredicate(root = SpuEntry.class) Predicate predicate, Pageable pageable) {
        // The Page reports the total number of matches, so clients can work out the page count.
        // For example, 45 matches with size=20 gives 3 pages.
        return repository.findAll(withTenantId(predicate, SpuEntry.class), pageable);
    }
    
    @ApiOperation(value = "SpuWithSkus-id", notes = "SpuWithSkus-id过滤")
    @ApiImplicitParams({
            @ApiImplicitParam(paramType = "query", name = "id", value = "id", dataType = "String")
    })
    @RequestMapping(value = "/SpuWithSkus", method = RequestMethod.GET)
    public SpuWithSkusEntry SpuWithSkus(@NotBlank String id) {
        // Looks up by the Spu-with-Skus entity's own id, after the same withTenantId wrapping used
        // by one.
        BooleanExpression expression = withTenantId(QSpuWithSkusEntry.spuWithSkusEntry.id.eq(id), SpuWithSkusEntry.class);
        return spuWithSkusEntryRepository.findOne(expression);
    }


    @ApiOperation(value = "SpuWithSkus-page", notes = "SpuWithSkus-条件过滤+分页<br>属性过滤: 例: http://...?name=tony&age=10<br>page: 页,从0开始, 默认0<br>size: 每页数量, 默认20<br>sort: 排序,默认正序.例: http://...?sort=name&sort=age,asc<br>完整示例: http://...?keyword=aaa&categoryIds=id1&categoryIds=id2&brandIds=id1&brandIds=id2&page=0&size=10&sort=name&sort=age,asc" )
    @RequestMapping(value = "/SpuWithSkusPage", method = RequestMethod.GET)
    public Page<SpuWithSkusEntry> SpuWithSkusPage(@QuerydslPredicate(root = SpuWithSkusEntry.class) Predicate predicate, Pageable pageable) {
        // The filter is bound against Spu-with-Skus properties, so parameter names must match that
        // entity rather than the plain Spu entity.
        return spuWithSkusEntryRepository.findAll(withTenantId(predicate, SpuWithSkusEntry.class), pageable);
    }

}
