/*
 * Serves the channel-side REST endpoints for categories. Reads go through the query repositories
 * with the inherited tenant and scope filter added to each predicate, and writes are sent as
 * commands through the inherited sendAndWait. Categories have two levels: a top level with a blank
 * supId, and children that point to a parent's id. createBatch and copyToShop both split their
 * input into these two levels and create every parent before any child. While doing so they keep a
 * map from old parent ids to new ones, which the child pass reads. copyToAllShop calls copyToShop
 * once for each shop of the current channel.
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
import com.yn.channel.query.entry.QCategoryTreeEntry;
import com.yn.channel.query.entry.QShopEntry;
import com.yn.channel.query.entry.ShopEntry;
import com.yn.channel.query.repository.CategoryEntryRepository;
import com.yn.channel.query.repository.CategoryTreeEntryRepository;
import com.yn.channel.query.repository.ShopEntryRepository;
import com.yn.channel.web.controller.base.BaseChannelController;
import com.yn.channel.web.param.CategoryBatchCreateCommand;
import com.yn.supplier.external.api.exception.YnacError;
import com.yn.supplier.external.api.exception.YnacErrorException;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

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

/**
 * The filter helpers and command senders used below are inherited from BaseChannelController.
 */
@Api(value = "ChannelCategory", tags = {"渠道端-Category"})
@Validated
@RequestMapping("/channel/channel/category")
@RestController
public class CategoryChannelController extends BaseChannelController {

    // Read model of flat category rows, used for lookups, name existence checks and the child
    // check before removal.
    @Autowired
    CategoryEntryRepository repository;

    // Read model of category trees, queried only by trees and treePage.
    @Autowired
    CategoryTreeEntryRepository treeRepository;

    // Used to confirm that a shop belongs to the current channel and to list the channel's shops.
    @Autowired
    ShopEntryRepository shopEntryRepository;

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
        // Spring binds the predicate from query parameters named after CategoryEntry properties;
        // with no parameters it brings no condition of its own.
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
        // Unlike treePage, this keeps only trees whose shopId is null, so shop-level trees are
        // left out.
        expression = expression.and(QCategoryTreeEntry.categoryTreeEntry.shopId.isNull());
        return treeRepository.findAll(expression);
    }

    @ApiOperation(value = "Category-分类树分页集合", notes = "Category-分类树分页集合")
    @RequestMapping(value = "/tree_page", method = RequestMethod.GET)
    public Page<CategoryTreeEntry> treePage(@QuerydslPredicate(root = CategoryTreeEntry.class) Predicate predicate, Pageable pageable) {
        BooleanExpression expression = withTenantIdAndScopeIds(predicate, CategoryTreeEntry.class);
        // There is no shopId condition here, so shop trees within the caller's scope come back
        // alongside channel ones.
        return treeRepository.findAll(expression, pageable);
    }

    // synchronized makes concurrent batch calls on this controller instance run one at a time, so
    // one batch's exists-then-create checks cannot interleave with another's. Example: a caller
    // sends A (id s1, no supId) and B (id s2, supId s1). A is created and returns c9, so the map
    // holds s1→c9. B is then sent with supplierCategoryId s2, no id and supId c9.
    @ApiOperation(value = "批量创建渠道的分类|以名字校验唯一性", notes = "批量创建渠道的分类|以名字校验唯一性")
    @RequestMapping(value = "/create_batch", method = RequestMethod.POST)
    public synchronized void createBatch(@RequestBody @Valid CategoryBatchCreateCommand command) {
        // Maps the caller's id of each top-level category created in this call to the id returned
        // for it (or of the channel's category whose name it already has). Children use it to find
        // their new parent.
        HashMap<String, String> sidToCidMap = new HashMap<>();

        // Whitespace-only counts as blank, and every command lands in exactly one of the two
        // lists.
        List<CategoryCreateCommand> lv1Categories = command.getCategories().stream().filter(c->StringUtils.isBlank(c.getSupId())).collect(Collectors.toList());
        List<CategoryCreateCommand> lv2Categories = command.getCategories().stream().filter(c->StringUtils.isNotBlank(c.getSupId())).collect(Collectors.toList());

        for (CategoryCreateCommand lv1Category : lv1Categories) {
            BooleanExpression expression = withTenantIdAndScopeIds(QCategoryEntry.categoryEntry.name.eq(lv1Category.getName()), CategoryEntry.class);

            // Uniqueness is by name within the caller's tenant and scope, at either level. An
            // existing name is skipped, not updated; its children go under the channel's category
            // of that name.
            if (repository.exists(expression)) {
                // Among rows with that name, this takes the first with a null shopId, which is the
                // channel's own row. If the name exists only at shop level, no mapping is made.
                Iterator<CategoryEntry> existing = repository.findAll(expression.and(QCategoryEntry.categoryEntry.shopId.isNull())).iterator();
                if (existing.hasNext()) {
                    sidToCidMap.put(lv1Category.getId(), existing.next().getId());
                }
                continue;
            }

            String sid = lv1Category.getId();
            // The caller's id is kept as supplierCategoryId and cleared as id, and the id recorded
            // afterwards is the one sendAndWait returns.
            lv1Category.setSupplierCategoryId(sid);
            lv1Category.setId(null);
            String cid = sendAndWait(lv1Category);

            sidToCidMap.put(sid, cid);
        }

        for (CategoryCreateCommand categoryCreateCommand : lv2Categories) {
            // The name check spans both levels, so a child named like any existing category,
            // parent or child, is skipped.
            BooleanExpression expression = withTenantIdAndScopeIds(QCategoryEntry.categoryEntry.name.eq(categoryCreateCommand.getName()), CategoryEntry.class);

            if (repository.exists(expression)) {
                continue;
            }

            // The same id swap as for parents: the caller's id moves to supplierCategoryId.
            categoryCreateCommand.setSupplierCategoryId(categoryCreateCommand.getId());
            categoryCreateCommand.setId(null);

            // Re-points the child from its parent's caller id to the parent's new id. Only parents
            // in this call are in the map.
            categoryCreateCommand.setSupId(sidToCidMap.get(categoryCreateCommand.getSupId()));
            sendAndWait(categoryCreateCommand);
        }
    }

    @ApiOperation(value = "拷贝渠道的分类到店铺|以名字校验唯一性", notes = "拷贝渠道的分类到店铺|以名字校验唯一性")
    @RequestMapping(value = "/copyToShop", method = RequestMethod.POST)
    public void copyToShop(String shopId) {
        // Ends without error and copies nothing when shopId is blank or the shop is not in the
        // current channel.
        if (StringUtils.isBlank(shopId)
                || !shopEntryRepository.exists(QShopEntry.shopEntry.id.eq(shopId).and(QShopEntry.shopEntry.channelId.eq(getChannelId())))) {
            return;
        }

        // Source rows are the channel's categories whose shopId is null or empty, that is, the
        // channel's own rows and not shop copies.
        BooleanExpression expression = withChannelId(QCategoryEntry.categoryEntry.shopId.isNull().or(QCategoryEntry.categoryEntry.shopId.isEmpty()), CategoryEntry.class);
        Iterable<CategoryEntry> all = repository.findAll(expression);

        List<CategoryEntry> lv1 = new ArrayList<>();
        List<CategoryEntry> lv2 = new ArrayList<>();

        // Splits rows by supId the same way as createBatch: blank means top level.
        for (CategoryEntry categoryEntry : all) {
            if(StringUtils.isBlank(categoryEntry.getSupId())){
                lv1.add(categoryEntry);
            } else {
                lv2.add(categoryEntry);
            }
        }

        HashMap<String, String> oldIdToNewIdMap = new HashMap<>();

        lv1.forEach(categoryEntry -> {
            // Uniqueness in the target shop is by name and shopId alone, with no tenant or scope
            // filter added.
            BooleanExpression shopExpression = QCategoryEntry.categoryEntry.name.eq(categoryEntry.getName()).and(QCategoryEntry.categoryEntry.shopId.eq(shopId));
            if(!repository.exists(shopExpression)){
                CategoryCreateCommand categoryCreateCommand = new CategoryCreateCommand();
                // All matching properties except id are copied, and the target shop goes to
                // sendAndWaitAsShop as a separate argument.
                BeanUtils.copyProperties(categoryEntry, categoryCreateCommand, "id");

                // Example: channel parent P (id p1) and child C (id c1, supId p1), neither yet in
                // the shop. P is created as n1, the map gets p1→n1, and C is then sent with supId
                // n1.
                String newId = sendAndWaitAsShop(categoryCreateCommand, shopId);

                // Maps the channel category id to the new shop category id.
                oldIdToNewIdMap.put(categoryEntry.getId(), newId);
            } else {
                // A parent already in the shop maps to its copy there, so children copied now
                // still go under it.
                oldIdToNewIdMap.put(categoryEntry.getId(), repository.findAll(shopExpression).iterator().next().getId());
            }
        });

        lv2.forEach(categoryEntry -> {
            BooleanExpression shopExpression = QCategoryEntry.categoryEntry.name.eq(categoryEntry.getName()).and(QCategoryEntry.categoryEntry.shopId.eq(shopId));
            if(!repository.exists(shopExpression)){
                CategoryCreateCommand categoryCreateCommand = new CategoryCreateCommand();
                // supId is left out of the copy because it is replaced right after with the
                // parent's id in the target shop.
                BeanUtils.copyProperties(categoryEntry, categoryCreateCommand, "id", "supId");

                categoryCreateCommand.setSupId(oldIdToNewIdMap.get(categoryEntry.getSupId()));

                // A child whose name already exists in the shop is left as it is; nothing is
                // updated.
                sendAndWaitAsShop(categoryCreateCommand, shopId);
            }
        });
    }

    @ApiOperation(value = "拷贝渠道的分类到所有店铺|以名字校验唯一性", notes = "拷贝渠道的分类到所有店铺|以名字校验唯一性")
    @RequestMapping(value = "/copyToAllShop", method = RequestMethod.POST)
    public void copyToAllShop() {
        // Each copyToShop call re-checks that the shop is in the channel and re-reads the
        // channel's categories.
        Iterable<ShopEntry> all = shopEntryRepository.findAll(QShopEntry.shopEntry.channelId.eq(getChannelId()));

        all.forEach(shopEntry -> {
            copyToShop(shopEntry.getId());
        });
    }

    @ApiOperation(value = "创建Category", notes = "创建Category")
    @RequestMapping(value = "/create", method = RequestMethod.POST)
    public String create(@RequestBody @Valid CategoryCreateCommand command) {
        // The command is passed on as sent, with no name check like createBatch's. The returned
        // string is whatever sendAndWait returns.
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
        // Finds direct children, meaning rows whose supId equals this id, within the caller's
        // tenant and scope.
        Iterable<CategoryEntry> subs = repository.findAll(withTenantIdAndScopeIds(QCategoryEntry.categoryEntry.supId.eq(command.getId()), CategoryEntry.class));

        if (subs.iterator().hasNext()) {
            // Removal is refused while any direct child exists.
            throw new YnacErrorException(YnacError.YNAC_203008);
        }

        sendAndWait(command);
    }


}
