/*
 * Serves shop-side brand records, scoping every query with the inherited withTenantId helper
 * rather than the tenant-and-scope helper used by the channel and user controllers. Reads build a
 * QueryDSL expression and query BrandEntryRepository; create, update and remove forward validated
 * commands through sendAndWait. copyToShop copies the current channel's brands that have no shop
 * into the caller's own shop and skips names that shop already has.
 */
package com.yn.channel.web.controller;

import com.querydsl.core.types.Predicate;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.yn.channel.brand.api.command.BrandCreateCommand;
import com.yn.channel.brand.api.command.BrandRemoveCommand;
import com.yn.channel.brand.api.command.BrandUpdateCommand;
import com.yn.channel.query.entry.BrandEntry;
import com.yn.channel.query.entry.QBrandEntry;
import com.yn.channel.query.repository.BrandEntryRepository;
import com.yn.channel.web.controller.base.BaseShopController;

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

@Api(value = "ShopBrand", tags = "店铺端-Brand")
@Validated
@RequestMapping("/channel/shop/brand")
@RestController
public class BrandShopController extends BaseShopController {


    /**
     * Brand read model, queried only after tenant scoping.
     */
    @Autowired
    BrandEntryRepository repository;


    @ApiOperation(value = "Brand-id", notes = "Brand-id过滤")
    @ApiImplicitParams({
            @ApiImplicitParam(paramType = "query", name = "id", value = "id", dataType = "String")
    })
    @RequestMapping(value = "/one", method = RequestMethod.GET)
    public BrandEntry one(@NotBlank String id) {
        // The id match is narrowed by withTenantId, and findOne returns null when no brand meets
        // both conditions.
        BooleanExpression expression = QBrandEntry.brandEntry.id.eq(id);
        expression = withTenantId(expression, BrandEntry.class);
    return repository.findOne(expression);
    }

    @ApiOperation(value = "Brand-list", notes = "Brand-条件过滤<br>属性过滤: 例: http://...?name=tony&age=10")
    @RequestMapping(value = "/list", method = RequestMethod.GET)
    public Iterable<BrandEntry> list(@QuerydslPredicate(root = BrandEntry.class) Predicate predicate) {
    // The predicate bound from query parameters is replaced by withTenantId's result before it
    // reaches the repository.
    BooleanExpression expression = withTenantId(predicate, BrandEntry.class);
        return repository.findAll(expression);
    }

    @ApiOperation(value = "Brand-page", notes = "Brand-条件过滤+分页<br>属性过滤: 例: http://...?name=tony&age=10<br>page: 页,从0开始, 默认0<br>size: 每页数量, 默认20<br>sort: 排序,默认正序.例: http://...?sort=name&sort=age,asc<br>完整示例: http://...?name=tony&age=10&page=0&size=10&sort=name&sort=age,asc")
    @RequestMapping(value = "/page", method = RequestMethod.GET)
    public Page<BrandEntry> page(@QuerydslPredicate(root = BrandEntry.class) Predicate predicate, Pageable pageable) {
        // Paging and sorting from the Pageable apply to the tenant-scoped result.
        BooleanExpression expression = withTenantId(predicate, BrandEntry.class);
        return repository.findAll(expression, pageable);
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


    @ApiOperation(value = "拷贝渠道的品牌到店铺|以名字校验唯一性", notes = "拷贝渠道的品牌到店铺|以名字校验唯一性")
    @RequestMapping(value = "/copyToShop", method = RequestMethod.POST)
    public void copyToShop() {
        // The target shop comes from the inherited getShopId, not a request parameter, so a caller
        // can copy only into its own shop.
        String shopId = this.getShopId();
        BooleanExpression expression = QBrandEntry.brandEntry.shopId.isNull()
                .or(QBrandEntry.brandEntry.shopId.isEmpty());
        // Tenant scoping is applied first, then the channel condition is added explicitly, so the
        // source is brands with a null or empty shopId in the current channel.
        expression = withTenantId(expression, BrandEntry.class);
        expression = expression.and(QBrandEntry.brandEntry.channelId.eq(this.getChannelId()));
        Iterable<BrandEntry> all = repository.findAll(expression);
        for (BrandEntry brandEntry : all) {
            // Skips a brand when the shop already has one with the same exact name; if the shop
            // holds "A", a channel brand "A" is not copied.
            BooleanExpression shopExperssion = QBrandEntry.brandEntry.name.eq(brandEntry.getName())
                    .and(QBrandEntry.brandEntry.shopId.eq(shopId));
            shopExperssion = withTenantId(shopExperssion, BrandEntry.class);
            if (repository.exists(shopExperssion)) {
                continue;
            }
            BrandCreateCommand command = new BrandCreateCommand();
            // Excluding "id" leaves the new command without the source brand's id.
            BeanUtils.copyProperties(brandEntry, command, "id");
            // Sent with sendAndWait and no explicit shop id, unlike the channel-side copy, which
            // passes the shop id to sendAsShop.
            sendAndWait(command);
        }
    }
}
