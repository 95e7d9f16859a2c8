/*
 * Serves the shop-side REST endpoints for categories on top of BaseShopController, whose getShopId
 * and getChannelId identify the caller. Reads add the tenant and scope filter to each Spring-bound
 * predicate, and writes are sent as commands. copyToShop copies the channel's own categories into
 * the calling shop in two passes, parents first. It keeps a map from channel ids to shop ids that
 * the child pass reads. remove issues a command for each direct child before waiting on the
 * parent's own removal.
 */
package com.yn.channel.web.controller;

import com.querydsl.core.types.Predicate;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.yn.channel.category.api.command.CategoryCreateCommand;
import com.yn.channel.category.api.command.CategoryRemoveCommand;
import com.yn.channel.category.api.command.CategoryUpdateCommand;
import com.yn.channel.infrastructure.util.BeanUtils;
import com.yn.channel.query.entry.CategoryEntry;
import com.yn.channel.query.entry.CategoryTreeEntry;
import com.yn.channel.query.entry.QCategoryEntry;
import com.yn.channel.query.repository.CategoryEntryRepository;
import com.yn.channel.query.repository.CategoryTreeEntryRepository;
import com.yn.channel.web.controller.base.BaseShopController;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.validation.Valid;

import org.apache.commons.lang3.StringUtils;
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

@Api(value = "ShopCategory", tags = {"店铺端-Category"})
@Validated
@RequestMapping("/channel/shop/category")
@RestController
public class CategoryShopController extends BaseShopController {

    // Flat category rows, used for lookups, name checks during copying and the child search in
    // remove.
    @Autowired
    CategoryEntryRepository repository;

    // Tree read model, used by trees and treePage.
    @Autowired
    CategoryTreeEntryRepository treeRepository;

    @ApiOperation(value = "Category-id", notes = "Category-id过滤")
    @ApiImplicitParams({
            @ApiImplicitParam(paramType = "query", name = "id", value = "id", dataType = "String"),
    })
    @RequestMapping(value = "/one", method = RequestMethod.GET)
    public CategoryEntry one(@NotBlank String id) {
        BooleanExpression expression = withTenantIdAndScopeIds(QCategoryEntry.categoryEntry.id.eq(id), CategoryEntry.class);
        return repository.findOne(expression);
    }

    @ApiOperation(value = "Category-list", notes = "Category-条件过滤<br>属性过滤: 例: http://...?name=tony&age=10")
    @RequestMapping(value = "/list", method = RequestMethod.GET)
    public Iterable<CategoryEntry> list(@QuerydslPredicate(root = CategoryEntry.class) Predicate predicate) {
        // Filters come from query parameters on CategoryEntry properties and are narrowed by the
        // inherited tenant and scope filter.
        BooleanExpression expression = withTenantIdAndScopeIds(predicate, CategoryEntry.class);
        return repository.findAll(expression);
    }

    @ApiOperation(value = "Category-page", notes = "Category-条件过滤+分页<br>属性过滤: 例: http://...?name=tony&age=10" +
            "<br>page: 页,从0开始, 默认0<br>size: 每页数量, 默认20" +
            "<br>sort: 排序,默认正序.例: http://...?sort=name&sort=age,asc" +
            "<br>完整示例: http://...?name=tony&age=10&page=0&size=10&sort=name&sort=age,asc")
    @RequestMapping(value = "/page", method = RequestMethod.GET)
    public Page<CategoryEntry> page(@QuerydslPredicate(root = CategoryEntry.class) Predicate predicate, Pageable pageable) {
        BooleanExpression expression = withTenantIdAndScopeIds(predicate, CategoryEntry.class);
        return repository.findAll(expression, pageable);
    }

    @ApiOperation(value = "Category-分类树集合", notes = "Category-排序的分类树集合")
    @RequestMapping(value = "/trees", method = RequestMethod.GET)
    public Iterable<CategoryTreeEntry> trees(@QuerydslPredicate(root = CategoryTreeEntry.class) Predicate predicate) {
        BooleanExpression expression = withTenantIdAndScopeIds(predicate, CategoryTreeEntry.class);
        // Unlike the channel-side trees endpoint, there is no shopId condition, so the scope
        // filter alone decides which trees appear.
        return treeRepository.findAll(expression);
    }

    @ApiOperation(value = "Category-分类树分页集合", notes = "Category-分类树分页集合")
    @RequestMapping(value = "/tree_page", method = RequestMethod.GET)
    public Page<CategoryTreeEntry> treePage(@QuerydslPredicate(root = CategoryTreeEntry.class) Predicate predicate, Pageable pageable) {
        BooleanExpression expression = withTenantIdAndScopeIds(predicate, CategoryTreeEntry.class);
        return treeRepository.findAll(expression, pageable);
    }

    @ApiOperation(value = "创建Category", notes = "创建Category")
    @RequestMapping(value = "/create", method = RequestMethod.POST)
    public String create(@RequestBody @Valid CategoryCreateCommand command) {
        // No name check is made and no shop id is set in this method; the command goes on as
        // received.
        return sendAndWait(command);
    }

    @ApiOperation(value = "更新Category", notes = "更新Category")
    @RequestMapping(value = "/update", method = RequestMethod.PUT)
    public void update(@RequestBody @Valid CategoryUpdateCommand command) {
        sendAndWait(command);
    }

    @ApiOperation(value = "删除Category", notes = "删除Category")
    @RequestMapping(value = "/remove", method = RequestMethod.DELETE)
    public void remove(@RequestBody @Valid CategoryRemoveCommand command) {
        // Each category whose supId equals its id gets its own remove command first, while the
        // parent's tree still holds it. Then the category itself is removed.
        Iterable<CategoryEntry> subs = repository.findAll(withTenantIdAndScopeIds(QCategoryEntry.categoryEntry.supId.eq(command.getId()), CategoryEntry.class));
        if(subs != null){
            subs.forEach(sub -> {
                CategoryRemoveCommand removeCommand = new CategoryRemoveCommand();
                removeCommand.setId(sub.getId());
                // Child commands go through send, and only the parent's removal below uses
                // sendAndWait. Only direct children are found, so deeper levels get no command
                // here.
                send(removeCommand);
            });
        }
        sendAndWait(command);
    }

    @ApiOperation(value = "拷贝渠道的分类到店铺|以名字校验唯一性", notes = "拷贝渠道的分类到店铺|以名字校验唯一性")
    @RequestMapping(value = "/copyToShop", method = RequestMethod.POST)
    public void copyToShop() {
        // The target is always the caller's own shop, so there is no shop ownership check like the
        // one on the channel side.
        String shopId = getShopId();
        // Source rows have a null or empty shopId and lie in the caller's tenant and channel: the
        // channel's categories, not any shop's. Only the tenant filter is used here, not scope.
        BooleanExpression expression = withTenantId(QCategoryEntry.categoryEntry.shopId.isNull().or(QCategoryEntry.categoryEntry.shopId.isEmpty()), CategoryEntry.class);
        expression = expression.and(QCategoryEntry.categoryEntry.channelId.eq(getChannelId()));

        Iterable<CategoryEntry> all = repository.findAll(expression);

        List<CategoryEntry> lv1 = new ArrayList<>();
        List<CategoryEntry> lv2 = new ArrayList<>();

        for (CategoryEntry categoryEntry : all) {
            if(StringUtils.isBlank(categoryEntry.getSupId())){
                lv1.add(categoryEntry);
            } else {
                lv2.add(categoryEntry);
            }
        }

        HashMap<String, String> oldIdToNewIdMap = new HashMap<>();

        lv1.forEach(categoryEntry -> {
            // The shop name check has no tenant or channel filter, and a name found at either
            // level means no copy is made.
            BooleanExpression shopExpression = QCategoryEntry.categoryEntry.name.eq(categoryEntry.getName()).and(QCategoryEntry.categoryEntry.shopId.eq(shopId));
            if(!repository.exists(shopExpression)){
                CategoryCreateCommand categoryCreateCommand = new CategoryCreateCommand();
                BeanUtils.copyProperties(categoryEntry, categoryCreateCommand, "id");

                // Unlike the channel side, creation goes through plain sendAndWait, with no shop
                // id argument.
                String newId = sendAndWait(categoryCreateCommand);

                // Example: channel parent P (id p1) is created here as n1, so a channel child with
                // supId p1 is later created with supId n1.
                oldIdToNewIdMap.put(categoryEntry.getId(), newId);
            } else {
                // A parent already in the shop maps to its copy there, so children copied now
                // still go under it.
                oldIdToNewIdMap.put(categoryEntry.getId(), repository.findAll(shopExpression).iterator().next().getId());
            }
        });

        // Children are handled after all parents, so their parents' shop ids are already in the map.
        lv2.forEach(categoryEntry -> {
            BooleanExpression shopExpression = QCategoryEntry.categoryEntry.name.eq(categoryEntry.getName()).and(QCategoryEntry.categoryEntry.shopId.eq(shopId));
            if(!repository.exists(shopExpression)){
                CategoryCreateCommand categoryCreateCommand = new CategoryCreateCommand();
                // supId is left out of the copy and set from the map right after.
                BeanUtils.copyProperties(categoryEntry, categoryCreateCommand, "id", "supId");

                categoryCreateCommand.setSupId(oldIdToNewIdMap.get(categoryEntry.getSupId()));

                // Children whose name already exists in the shop are skipped, not updated.
                sendAndWait(categoryCreateCommand);
            }
        });


    }
}
