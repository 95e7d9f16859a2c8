/*
 * Serves channel-side brand records. Reads build a QueryDSL expression, pass it through an
 * inherited scoping helper and query BrandEntryRepository with whatever that helper returns.
 * Writes forward validated commands through the inherited sendAndWait. The batch-create and copy
 * endpoints combine both paths: they first query brands by name and shop to skip duplicates, then
 * send one create command for each brand that is left. copyToAllShop calls copyToShop once per
 * shop of the current channel, so both use the same name check inside the target shop.
 */
package com.yn.channel.web.controller;

import com.querydsl.core.types.Predicate;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.yn.channel.brand.api.command.BrandCreateCommand;
import com.yn.channel.brand.api.command.BrandRemoveCommand;
import com.yn.channel.brand.api.command.BrandUpdateCommand;
import com.yn.channel.query.entry.BrandEntry;
import com.yn.channel.query.entry.QBrandEntry;
import com.yn.channel.query.entry.QShopEntry;
import com.yn.channel.query.entry.ShopEntry;
import com.yn.channel.query.repository.BrandEntryRepository;
import com.yn.channel.query.repository.ShopEntryRepository;
import com.yn.channel.web.controller.base.BaseChannelController;
import com.yn.channel.web.param.BrandBatchCreateCommand;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import javax.validation.Valid;

import org.hibernate.validator.constraints.NotBlank;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.querydsl.binding.QuerydslPredicate;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Api(value = "ChannelBrand", tags = "渠道端-Brand")
@Validated
@RequestMapping("/channel/channel/brand")
@RestController
public class BrandChannelController extends BaseChannelController {

    /**
     * Brand read model; every read in this controller queries it only after the expression has
     * gone through a scoping helper.
     */
    @Autowired
    BrandEntryRepository repository;

    /**
     * Used only by the copy endpoints, to check that a shop belongs to the current channel and to
     * list that channel's shops.
     */
    @Autowired
    ShopEntryRepository shopEntryRepository;

    @ApiOperation(value = "Brand-id", notes = "Brand-id过滤")
    @ApiImplicitParams({
            @ApiImplicitParam(paramType = "query", name = "id", value = "id", dataType = "String")
    })
    @RequestMapping(value = "/one", method = RequestMethod.GET)
    public BrandEntry one(@NotBlank String id) {
        // The id match is handed to the helper and replaced by its result, so the brand is
        // returned only if it also meets any condition the helper adds; findOne gives null when
        // nothing matches.
        BooleanExpression expression = QBrandEntry.brandEntry.id.eq(id);
        expression = withTenantIdAndScopeIds(expression, BrandEntry.class);
        return repository.findOne(expression);
    }

    @ApiOperation(value = "Brand-list", notes = "Brand-条件过滤<br>属性过滤: 例: http://...?name=tony&age=10")
    @RequestMapping(value = "/list", method = RequestMethod.GET)
    public Iterable<BrandEntry> list(@QuerydslPredicate(root = BrandEntry.class) Predicate predicate) {
        // The predicate bound from the request's query parameters never reaches the repository
        // directly; only the helper's returned expression does.
        BooleanExpression expression = withTenantIdAndScopeIds(predicate, BrandEntry.class);
        return repository.findAll(expression);
    }

    @ApiOperation(value = "Brand-page", notes = "Brand-条件过滤+分页<br>属性过滤: 例: http://...?name=tony&age=10<br>page: 页,从0开始, 默认0<br>size: 每页数量, 默认20<br>sort: 排序,默认正序.例: http://...?sort=name&sort=age,asc<br>完整示例: http://...?name=tony&age=10&page=0&size=10&sort=name&sort=age,asc")
    @RequestMapping(value = "/page", method = RequestMethod.GET)
    public Page<BrandEntry> page(@QuerydslPredicate(root = BrandEntry.class) Predicate predicate, Pageable pageable) {
        BooleanExpression expression = withTenantIdAndScopeIds(predicate, BrandEntry.class);
        // Scoped the same way as list, with paging and sorting from the Pageable applied to the
        // scoped result.
        return repository.findAll(expression, pageable);
    }

    /**
     * synchronized makes concurrent batch requests to this singleton controller run one at a time,
     * so one request's exists check cannot interleave with another request's create for the same
     * name.
     */
    @ApiOperation(value = "批量创建品牌|以名字校验唯一性", notes = "批量创建品牌|以名字校验唯一性")
    @RequestMapping(value = "/create_batch", method = RequestMethod.POST)
    public synchronized void createBatch(@Valid @RequestBody BrandBatchCreateCommand command) {
        // Brands are handled in list order. For example, for a batch of "A" and "B" where a
        // channel-level "A" already exists, only "B" is sent.
        for (BrandCreateCommand brand : command.getBrands()) {
            // skip names that already exist as a channel-level brand (no shop)
            BooleanExpression expression = QBrandEntry.brandEntry.name.eq(brand.getName())
                    .and(QBrandEntry.brandEntry.shopId.isNull().or(QBrandEntry.brandEntry.shopId.isEmpty()));
            expression = withTenantIdAndScopeIds(expression, BrandEntry.class);
            if (repository.exists(expression)) {
                continue;
            }
            // keep the incoming id as supplier reference and let a new id be assigned
            brand.setSupplierBrandId(brand.getId());
            brand.setId(null);
            // If sendAndWait throws, the loop stops: later brands are not sent and earlier ones
            // are not undone here.
            sendAndWait(brand);
        }
    }

    @ApiOperation(value = "拷贝渠道的品牌到店铺|以名字校验唯一性", notes = "拷贝渠道的品牌到店铺|以名字校验唯一性")
    @RequestMapping(value = "/copyToShop", method = RequestMethod.POST)
    public void copyToShop(String shopId) {
        // Returns silently when shopId is missing or names a shop outside the current channel, so
        // the caller gets the same empty response as after a real copy.
        if (shopId == null || !shopEntryRepository.exists(QShopEntry.shopEntry.id.eq(shopId)
                .and(QShopEntry.shopEntry.channelId.eq(this.getChannelId())))) {
            return;
        }
        // The source set is the brands with no shop (null or empty shopId), restricted by
        // withChannelId instead of the tenant-and-scope helper the reads use.
        BooleanExpression expression = QBrandEntry.brandEntry.shopId.isNull()
                .or(QBrandEntry.brandEntry.shopId.isEmpty());
        expression = withChannelId(expression, BrandEntry.class);
        Iterable<BrandEntry> all = repository.findAll(expression);
        for (BrandEntry brandEntry : all) {
            // Duplicates are judged by exact name within the target shop, filtered by tenant only;
            // if the shop already has "A", the channel brand "A" is skipped.
            BooleanExpression shopExperssion = QBrandEntry.brandEntry.name.eq(brandEntry.getName())
                    .and(QBrandEntry.brandEntry.shopId.eq(shopId));
            shopExperssion = withTenantId(shopExperssion, BrandEntry.class);
            if (repository.exists(shopExperssion)) {
                continue;
            }
            BrandCreateCommand command = new BrandCreateCommand();
            // Leaving out "id" keeps the channel brand's id off the new command; other properties
            // are copied by matching name.
            BeanUtils.copyProperties(brandEntry, command, "id");
            // sendAsShop receives the target shopId along with the command.
            sendAsShop(command, shopId);
        }
    }

    @ApiOperation(value = "拷贝渠道的品牌到所有店铺|以名字校验唯一性", notes = "拷贝渠道的品牌到所有店铺|以名字校验唯一性")
    @RequestMapping(value = "/copyToAllShop", method = RequestMethod.POST)
    public void copyToAllShop() {
        // Each shop id goes back through copyToShop, which checks the shop against the channel
        // again before copying.
        Iterable<ShopEntry> all = shopEntryRepository.findAll(QShopEntry.shopEntry.channelId.eq(this.getChannelId()));
        all.forEach(shopEntry -> copyToShop(shopEntry.getId()));
    }

    @ApiOperation(value = "创建Brand", notes = "创建Brand")
    @RequestMapping(value = "/create", method = RequestMethod.POST)
    public String create(@Valid @RequestBody BrandCreateCommand command) {
        return sendAndWait(command);
    }

    @ApiOperation(value = "更新Brand", notes = "更新Brand")
    @RequestMapping(value = "/update", method = RequestMethod.PUT)
    public void update(@Valid @RequestBody BrandUpdateCommand command) {
        sendAndWait(command);
    }

    @ApiOperation(value = "删除Brand", notes = "删除Brand")
    @RequestMapping(value = "/remove", method = RequestMethod.DELETE)
    public void remove(@Valid @RequestBody BrandRemoveCommand command) {
        sendAndWait(command);
    }
}
