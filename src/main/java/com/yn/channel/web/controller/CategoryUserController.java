/*
 * Read-only HTTP endpoints for category data on the user side. Each handler builds a Querydsl
 * condition and passes it through a filter helper from the inherited base controller. It then
 * hands the result to a Spring Data repository: the first three handlers query
 * CategoryEntryRepository, and the trees handler queries CategoryTreeEntryRepository. No state is
 * kept between requests apart from the two injected repositories.
 */
package com.yn.channel.web.controller;

import com.querydsl.core.types.Predicate;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.yn.channel.query.entry.CategoryEntry;
import com.yn.channel.query.entry.CategoryTreeEntry;
import com.yn.channel.query.entry.QCategoryEntry;
import com.yn.channel.query.repository.CategoryEntryRepository;
import com.yn.channel.query.repository.CategoryTreeEntryRepository;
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

@Api(value = "UserCategory", tags = "用户端-Category")
@Validated
@RequestMapping("/channel/user/category")
@RestController
public class CategoryUserController extends BaseUserController {

    /**
     * Repository for flat category records, used by one, list and page.
     */
    @Autowired
    CategoryEntryRepository repository;
    /**
     * Repository for category tree records, used only by trees.
     */
    @Autowired
    CategoryTreeEntryRepository treeRepository;
    
    @ApiOperation(value = "Category-id", notes = "Category-id过滤")
    @ApiImplicitParams(
        @ApiImplicitParam(
            paramType = "query", name = "id", value = "id", dataType = "String"
        )
    )
    @RequestMapping(value = "/one", method = RequestMethod.GET)
    public CategoryEntry one(@NotBlank String id) {
        // The id match is not sent on its own. It first goes through the inherited
        // withTenantIdAndScopeIds, the same helper that list and page use. The class-level
        // @Validated lets @NotBlank reject a blank id before this runs.
        BooleanExpression expression = withTenantIdAndScopeIds(
                                            QCategoryEntry.categoryEntry.id.eq(id),
                                            CategoryEntry.class
                                        );
        // findOne gives a single match, or null when nothing passes the combined condition; that
        // null is returned unchanged.
        return repository.findOne(expression);
    }

    @ApiOperation(value = "Category-list", notes = "Category-条件过滤<br>属性过滤: 例: http://...?name=tony&age=10")
    @RequestMapping(value = "/list", method = RequestMethod.GET)
    public Iterable<CategoryEntry> list(@QuerydslPredicate(root = CategoryEntry.class) Predicate predicate) {
        // Spring binds the predicate from query parameters named after CategoryEntry properties,
        // so ?name=tony becomes a name equality test.
        BooleanExpression expression = withTenantIdAndScopeIds(
            predicate,
            CategoryEntry.class
        );
        // Returns every matching row in one response; page is the bounded alternative.
        return repository.findAll(expression);
    }

    @ApiOperation(value = "Category-page", notes = "Category-条件过滤+分页<br>属性过滤: 例: http://...?name=tony&age=10<br>page: 页,从0开始, 默认0<br>size: 每页数量, 默认20<br>sort: 排序,默认正序.例: http://...?sort=name&sort=age,asc<br>完整示例: http://...?name=tony&age=10&page=0&size=10&sort=name&sort=age,asc")
    @RequestMapping(value = "/page", method = RequestMethod.GET)
    public Page<CategoryEntry> page(@QuerydslPredicate(root = CategoryEntry.class) Predicate predicate, 
                                    Pageable pageable) {
        BooleanExpression expression = withTenantIdAndScopeIds(
            predicate,
            CategoryEntry.class
        );
        // Pageable is built from page (zero-based), size and sort parameters. For example,
        // ?page=1&size=10 returns rows 11 to 20 of the filtered, sorted set.
        return repository.findAll(expression, pageable);
    }
    
    @ApiOperation(value = "Category-分类树集合", notes = "Category-排序的分类树集合")
    @RequestMapping(value = "/trees", method = RequestMethod.GET)
    public Iterable<CategoryTreeEntry> trees(@QuerydslPredicate(root = CategoryTreeEntry.class) Predicate predicate) {
        // Unlike the other handlers, this one goes through withShopId instead of
        // withTenantIdAndScopeIds, and its predicate is bound against CategoryTreeEntry
        // properties.
        BooleanExpression expression = withShopId(
                predicate,
                CategoryTreeEntry.class
            );
        return treeRepository.findAll(expression);
    }
}
