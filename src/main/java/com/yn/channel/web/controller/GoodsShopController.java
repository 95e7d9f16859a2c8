/*
 * Exposes HTTP endpoints through which the current shop reads and changes its goods. Each read
 * turns request parameters into a QueryDSL expression and runs it through the inherited
 * withTenantIdAndScopeIds helper. It may then narrow the result by keyword and cover price before
 * querying the GoodsEntry or GoodsFullEntry repository. Full-goods reads clear the detail field,
 * and some also attach per-SKU stock from the SPU inventory entry through setSkuStock. Each write
 * becomes a command passed to the inherited send or sendAndWait; all writes except create and
 * copyToShop first check, through the goods repository, whether the goods exist for the current
 * shop id and silently skip them when the check fails.
 */
package com.yn.channel.web.controller;

import com.querydsl.core.types.Predicate;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.core.types.dsl.NumberPath;
import com.yn.channel.goods.api.command.GoodsCreateCommand;
import com.yn.channel.goods.api.command.GoodsRemoveCommand;
import com.yn.channel.goods.api.command.GoodsUpdateCommand;
import com.yn.channel.goods.api.command.GoodsUpdateCurrentPriceCommand;
import com.yn.channel.goods.api.command.GoodsUpdateOnSaleCommand;
import com.yn.channel.query.entry.GoodsEntry;
import com.yn.channel.query.entry.GoodsFullEntry;
import com.yn.channel.query.entry.QGoodsEntry;
import com.yn.channel.query.entry.QGoodsFullEntry;
import com.yn.channel.query.entry.QSpuInventoryEntry;
import com.yn.channel.query.entry.SpuInventoryEntry;
import com.yn.channel.query.repository.GoodsEntryRepository;
import com.yn.channel.query.repository.GoodsFullEntryRepository;
import com.yn.channel.query.repository.ShopEntryRepository;
import com.yn.channel.query.repository.SkuEntryRepository;
import com.yn.channel.query.repository.SpuEntryRepository;
import com.yn.channel.query.repository.SpuInventoryEntryRepository;
import com.yn.channel.query.repository.WarehouseEntryRepository;
import com.yn.channel.web.controller.base.BaseShopController;
import com.yn.channel.web.param.GoodsBatchChangePriceCommand;
import com.yn.channel.web.param.GoodsBatchCreateCommand;
import com.yn.channel.web.param.GoodsBatchUpdateStatusCommand;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.util.HashMap;

import javax.validation.Valid;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.validator.constraints.NotBlank;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.querydsl.binding.QuerydslPredicate;
import org.springframework.util.CollectionUtils;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Api(value = "GoodsShop",tags = "店铺端-Goods")
@Validated
@RequestMapping("/channel/shop/goods")
@RestController
public class GoodsShopController extends BaseShopController{

    /**
     * GoodsEntry repository used both for reads and for every shop-ownership and uniqueness check
     * in the write endpoints.
     */
    @Autowired
    GoodsEntryRepository repository;

    @Autowired
    ShopEntryRepository shopEntryRepository;

    @Autowired
    GoodsFullEntryRepository goodsFullEntryRepository;

    @Autowired
    SpuEntryRepository spuEntryRepository;

    @Autowired
    SkuEntryRepository skuEntryRepository;

    @Autowired
    WarehouseEntryRepository warehouseEntryRepository;

    @Autowired
    SpuInventoryEntryRepository spuInventoryEntryRepository;

    @ApiOperation(value = "Goods-id", notes = "Goods-id过滤")
    @ApiImplicitParams({
        @ApiImplicitParam(paramType = "query", name = "id", value = "id", dataType = "String", required = false)
    })
    @RequestMapping(value = "/one", method = RequestMethod.GET)
    public GoodsEntry one(@NotBlank String id) {
        // Matches on id inside the expression built by the inherited helper; findOne yields null
        // when no row matches, and that null is returned to the caller.
        BooleanExpression expression = withTenantIdAndScopeIds(QGoodsEntry.goodsEntry.id.eq(id),GoodsEntry.class);
        return repository.findOne(expression);
    }
    
    @ApiOperation(value = "Goods-list", notes = "Goods-条件过滤<br>属性过滤: 例: http://...?name=tony&age=10")
    @RequestMapping(value = "/list", method = RequestMethod.GET)
    public Iterable<GoodsEntry> list(@QuerydslPredicate(root = GoodsEntry.class) Predicate predicate) {
        // The predicate is bound by Spring Data from query parameters named after GoodsEntry
        // properties, for example ?name=tony becoming a name equality, then passed through the
        // same inherited helper before the unpaged findAll.
        BooleanExpression expression = withTenantIdAndScopeIds(predicate,GoodsEntry.class);
        return repository.findAll(expression);
    }

    @ApiOperation(value = "Goods-page", notes = "Goods-条件过滤+分页<br>属性过滤: 例: http://...?name=tony&age=10<br>page: 页,从0开始, 默认0<br>size: 每页数量, 默认20<br>sort: 排序,默认正序.例: http://...?sort=name&sort=age,asc<br>完整示例: http://...?name=tony&age=10&page=0&size=10&sort=name&sort=age,asc")
    @ApiImplicitParams({
            @ApiImplicitParam(paramType = "query", name = "keyword", value = "关键字", dataType = "String", required = false),
            @ApiImplicitParam(paramType = "query", name = "minPrice", value = "最小价格", dataType = "String", required = false),
            @ApiImplicitParam(paramType = "query", name = "maxPrice", value = "最大价格", dataType = "String", required = false)
    })
    @RequestMapping(value = "/page", method = RequestMethod.GET)
    public Page<GoodsEntry> page(@QuerydslPredicate(root = GoodsEntry.class) Predicate predicate, Pageable pageable,String keyword,
                                 String minPrice,String maxPrice) {

        // Extra filters below are ANDed onto this expression, so they only narrow what the helper
        // and the bound predicate already allow.
        BooleanExpression expression = withTenantIdAndScopeIds(predicate,GoodsEntry.class);

        QGoodsEntry qGoodsEntry = QGoodsEntry.goodsEntry;

        // Raw NumberPath so goe and loe accept the Double parsed from the request string.
        NumberPath coverPrice = qGoodsEntry.coverPrice;

        // A keyword such as "tea" matches a row whose title, name or keywords contains "tea"; the
        // three tests are ORed together and the group is ANDed with the rest. A blank or null
        // keyword adds nothing.
        if(StringUtils.isNotBlank(keyword)){
            expression = expression.and(qGoodsEntry.title.contains(keyword).or(qGoodsEntry.name.contains(keyword)).or(qGoodsEntry.keywords.contains(keyword)));
        }
        // Inclusive bounds: minPrice=10 and maxPrice=20 keep cover prices from 10.0 to 20.0
        // inclusive. A non-numeric value makes Double.parseDouble throw NumberFormatException, so
        // the request fails instead of ignoring the filter.
        if(StringUtils.isNotBlank(minPrice)){
            expression = expression.and(coverPrice.goe(Double.parseDouble(minPrice)));
        }
        if(StringUtils.isNotBlank(maxPrice)){
            expression = expression.and(coverPrice.loe(Double.parseDouble(maxPrice)));
        }

        // Paging and sorting come from the Pageable bound from page, size and sort parameters.
        return repository.findAll(expression, pageable);
    }

    @ApiOperation(value = "Goods完全体-id", notes = "Goods完全体-id过滤")
    @ApiImplicitParams({
            @ApiImplicitParam(paramType = "query", name = "id", value = "id", dataType = "String", required = false)
    })
    @RequestMapping(value = "/fullGoods", method = RequestMethod.GET)
    public GoodsFullEntry fullGoods(@NotBlank String id) {
        // Same id lookup as one, but against the full-goods repository.
        BooleanExpression expression = withTenantIdAndScopeIds(QGoodsFullEntry.goodsFullEntry.id.eq(id),GoodsFullEntry.class);
        GoodsFullEntry goodsFullEntry = goodsFullEntryRepository.findOne(expression);

        // Stock is attached only when a row was found; a missing id returns null without touching
        // the inventory repository.
        if(goodsFullEntry != null){
            setSkuStock(goodsFullEntry);
        }

        return goodsFullEntry;
    }

    @ApiOperation(value = "Goods完全体-page", notes = "Goods完全体-条件过滤+分页<br>属性过滤: 例: http://...?name=tony&age=10<br>page: 页,从0开始, 默认0<br>size: 每页数量, 默认20<br>sort: 排序,默认正序.例: http://...?sort=name&sort=age,asc<br>完整示例: http://...?name=tony&age=10&page=0&size=10&sort=name&sort=age,asc")
    @ApiImplicitParams({
            @ApiImplicitParam(paramType = "query", name = "keyword", value = "关键字", dataType = "String", required = false),
            @ApiImplicitParam(paramType = "query", name = "minPrice", value = "最小价格", dataType = "String", required = false),
            @ApiImplicitParam(paramType = "query", name = "maxPrice", value = "最大价格", dataType = "String", required = false)
    })
    @RequestMapping(value = "/fullGoodsPage", method = RequestMethod.GET)
    public Page<GoodsFullEntry> fullGoodsPage(@QuerydslPredicate(root = GoodsFullEntry.class) Predicate predicate, Pageable pageable,String keyword,
                                 String minPrice,String maxPrice) {

        BooleanExpression expression = withTenantIdAndScopeIds(predicate,GoodsFullEntry.class);

        QGoodsFullEntry qGoodsFullEntry = QGoodsFullEntry.goodsFullEntry;

        NumberPath coverPrice = qGoodsFullEntry.coverPrice;

        if(StringUtils.isNotBlank(keyword)){
            expression = expression.and(qGoodsFullEntry.title.contains(keyword).or(qGoodsFullEntry.name.contains(keyword)).or(qGoodsFullEntry.keywords.contains(keyword)));
        }
        if(StringUtils.isNotBlank(minPrice)){
            // gt OR eq gives the same inclusive bound as goe in page, so minPrice=10 keeps a cover
            // price of exactly 10.0.
            expression = expression.and(coverPrice.gt(Double.parseDouble(minPrice)).or(coverPrice.eq(Double.parseDouble(minPrice))));
        }
        if(StringUtils.isNotBlank(maxPrice)){
            expression = expression.and(coverPrice.lt(Double.parseDouble(maxPrice)).or(coverPrice.eq(Double.parseDouble(maxPrice))));
        }
        Page<GoodsFullEntry> fullGoodsPage = goodsFullEntryRepository.findAll(expression, pageable);
        // Only the entries of the returned page are changed; detail is nulled on the returned
        // objects so it is not serialized in the page response.
        fullGoodsPage.getContent().forEach(g -> g.setDetail(null));
        return fullGoodsPage;
    }

    @ApiOperation(value = "Goods完全体-page", notes = "Goods完全体-条件过滤+分页<br>属性过滤: 例: http://...?name=tony&age=10<br>page: 页,从0开始, 默认0<br>size: 每页数量, 默认20<br>sort: 排序,默认正序.例: http://...?sort=name&sort=age,asc<br>完整示例: http://...?name=tony&age=10&page=0&size=10&sort=name&sort=age,asc")
    @ApiImplicitParams({
            @ApiImplicitParam(paramType = "query", name = "keyword", value = "关键字", dataType = "String", required = false),
            @ApiImplicitParam(paramType = "query", name = "minPrice", value = "最小价格", dataType = "String", required = false),
            @ApiImplicitParam(paramType = "query", name = "maxPrice", value = "最大价格", dataType = "String", required = false)
    })
    @RequestMapping(value = "/fullGoodsWithStockPage", method = RequestMethod.GET)
    public Page<GoodsFullEntry> fullGoodsWithStockPage(@QuerydslPredicate(root = GoodsFullEntry.class) Predicate predicate, Pageable pageable,String keyword,
                                              String minPrice,String maxPrice) {

        // Same filter chain as fullGoodsPage; only the post-processing of the page differs.
        BooleanExpression expression = withTenantIdAndScopeIds(predicate,GoodsFullEntry.class);

        QGoodsFullEntry qGoodsFullEntry = QGoodsFullEntry.goodsFullEntry;

        NumberPath coverPrice = qGoodsFullEntry.coverPrice;

        if(StringUtils.isNotBlank(keyword)){
            expression = expression.and(qGoodsFullEntry.title.contains(keyword).or(qGoodsFullEntry.name.contains(keyword)).or(qGoodsFullEntry.keywords.contains(keyword)));
        }
        if(StringUtils.isNotBlank(minPrice)){
            expression = expression.and(coverPrice.gt(Double.parseDouble(minPrice)).or(coverPrice.eq(Double.parseDouble(minPrice))));
        }
        if(StringUtils.isNotBlank(maxPrice)){
            expression = expression.and(coverPrice.lt(Double.parseDouble(maxPrice)).or(coverPrice.eq(Double.parseDouble(maxPrice))));
        }
        Page<GoodsFullEntry> fullGoodsPage = goodsFullEntryRepository.findAll(expression, pageable);
        // setSkuStock runs one inventory lookup per entry, so a page of size 20 triggers up to 20
        // extra queries after the page query.
        fullGoodsPage.getContent().forEach(g -> setSkuStock(g));
        return fullGoodsPage;
    }

    /**
     * Clears detail, then looks up the SPU inventory by the goods' spuCode under the same helper.
     * A found inventory with a non-empty quantities map is attached as is; a found inventory with
     * an empty or null map gets a fresh empty HashMap, so callers see an empty map instead of
     * null. No inventory leaves skuStockQuantity unchanged.
     */
    private void setSkuStock(GoodsFullEntry goodsFullEntry){
        goodsFullEntry.setDetail(null);
        BooleanExpression expression = withTenantIdAndScopeIds(QSpuInventoryEntry.spuInventoryEntry.spuCode.eq(goodsFullEntry.getSpuCode()),SpuInventoryEntry.class);
        SpuInventoryEntry spuInventoryEntry = spuInventoryEntryRepository.findOne(expression);
        // When no inventory row exists, no stock map is set at all, which differs from the
        // empty-map case handled in the else branch.
        if(spuInventoryEntry != null){
            if(!CollectionUtils.isEmpty(spuInventoryEntry.getQuantities())){
                goodsFullEntry.setSkuStockQuantity(spuInventoryEntry.getQuantities());
            }else{
                goodsFullEntry.setSkuStockQuantity(new HashMap<>());
            }
        }
    }

    @ApiOperation(value = "Goods完全体-list", notes = "Goods完全体-条件过滤<br>属性过滤: 例: http://...?name=tony&age=10<br>page: 页,从0开始, 默认0<br>size: 每页数量, 默认20<br>sort: 排序,默认正序.例: http://...?sort=name&sort=age,asc<br>完整示例: http://...?name=tony&age=10&page=0&size=10&sort=name&sort=age,asc")
    @ApiImplicitParams({
            @ApiImplicitParam(paramType = "query", name = "keyword", value = "关键字", dataType = "String", required = false),
            @ApiImplicitParam(paramType = "query", name = "minPrice", value = "最小价格", dataType = "String", required = false),
            @ApiImplicitParam(paramType = "query", name = "maxPrice", value = "最大价格", dataType = "String", required = false)
    })
    @RequestMapping(value = "/fullGoodsList", method = RequestMethod.GET)
    public Iterable<GoodsFullEntry> fullGoodsList(@QuerydslPredicate(root = GoodsFullEntry.class) Predicate predicate,String keyword,
                              String minPrice,String maxPrice) {
        BooleanExpression expression = withTenantIdAndScopeIds(predicate,GoodsFullEntry.class);

        QGoodsFullEntry qGoodsFullEntry = QGoodsFullEntry.goodsFullEntry;

        NumberPath coverPrice = qGoodsFullEntry.coverPrice;

        if(StringUtils.isNotBlank(keyword)){
            expression = expression.and(qGoodsFullEntry.title.contains(keyword).or(qGoodsFullEntry.name.contains(keyword)).or(qGoodsFullEntry.keywords.contains(keyword)));
        }
        if(StringUtils.isNotBlank(minPrice)){
            expression = expression.and(coverPrice.gt(Double.parseDouble(minPrice)).or(coverPrice.eq(Double.parseDouble(minPrice))));
        }
        if(StringUtils.isNotBlank(maxPrice)){
            expression = expression.and(coverPrice.lt(Double.parseDouble(maxPrice)).or(coverPrice.eq(Double.parseDouble(maxPrice))));
        }
        // No Pageable here: every matching row is returned, newest createTime first.
        Sort sort = new Sort(Sort.Direction.DESC, "createTime");
        Iterable<GoodsFullEntry> fullGoodsList = goodsFullEntryRepository.findAll(expression, sort);
        // Same detail clearing as fullGoodsPage, applied to the whole unpaged result.
        fullGoodsList.forEach(g -> g.setDetail(null));
        return fullGoodsList;
    }

    
    /**
     * Creates each goods only if no goods with the same spuCode already exists for the current
     * shop id; existing ones are skipped without error. synchronized locks on this controller
     * instance, so concurrent createBatch and changePriceBatch calls handled by it run one after
     * another rather than interleaving their check and send steps.
     */
    @ApiOperation(value = "批量创建Goods|以spuCode校验唯一性", notes = "批量创建Goods|以spuCode校验唯一性")
    @RequestMapping(value = "/create_batch", method = RequestMethod.POST)
    public synchronized void createBatch(@RequestBody @Valid GoodsBatchCreateCommand command) {
        for (GoodsCreateCommand goodsCreateCommand : command.getGoods()) {
            // The uniqueness check is keyed on spuCode plus shop id only; it is not wrapped in the
            // tenant helper.
            boolean exists = repository.exists(QGoodsEntry.goodsEntry.spuCode.eq(goodsCreateCommand.getSpuCode()).and(QGoodsEntry.goodsEntry.shopId.eq(getShopId())));
            if(!exists){
                // Clearing id and forcing onSale to false mean each created goods gets whatever id
                // the create path assigns and starts off sale, regardless of what the client sent.
                goodsCreateCommand.setId(null);
                goodsCreateCommand.setOnSale(false);
                sendAndWait(goodsCreateCommand);
            }
        }
    }

    @ApiOperation(value = "以goods为单位批量修改sku价格", notes = "以goods为单位批量修改sku价格")
    @RequestMapping(value = "/change_price_batch", method = RequestMethod.POST)
    public synchronized void changePriceBatch(@RequestBody @Valid GoodsBatchChangePriceCommand command) {
        for (GoodsUpdateCurrentPriceCommand currentPriceCommand : command.getGoodsUpdateCurrentPriceCommands()) {
            // Commands whose id is not a goods of the current shop are skipped silently, so a
            // batch with some foreign ids still applies the rest.
            boolean exists = repository.exists(QGoodsEntry.goodsEntry.id.eq(currentPriceCommand.getId()).and(QGoodsEntry.goodsEntry.shopId.eq(getShopId())));
            if(exists){
                sendAndWait(currentPriceCommand);
            }
        }
    }

    @ApiOperation(value = "创建Goods", notes = "创建Goods")
    @RequestMapping(value = "/create", method = RequestMethod.POST)
    public String create(@RequestBody @Valid GoodsCreateCommand command) {
        // No ownership or spuCode check is made here; the result of sendAndWait is returned as the
        // response body.
        return sendAndWait(command);
    }

    @ApiOperation(value = "更新Goods", notes = "更新Goods")
    @RequestMapping(value = "/update", method = RequestMethod.PUT)
    public void update(@RequestBody @Valid GoodsUpdateCommand command) {
        // When the goods is not in the current shop the request still completes normally and
        // nothing is sent, so the client cannot tell the two cases apart.
        if(belongsToShop(command.getId())){
            sendAndWait(command);
        }
    }

    @ApiOperation(value = "删除Goods", notes = "删除Goods")
    @RequestMapping(value = "/remove", method = RequestMethod.DELETE)
    public void remove(@RequestBody @Valid GoodsRemoveCommand command) {
        // Same silent skip as update for goods outside the current shop.
        if(belongsToShop(command.getId())){
            sendAndWait(command);
        }
    }

    @ApiOperation(value = "更新Goods销售状态", notes = "更新Goods销售状态")
    @RequestMapping(value = "/updateStatus", method = RequestMethod.PUT)
    public void updateStatus(@RequestBody @Valid GoodsUpdateOnSaleCommand command) {
        // Same ownership gate as update before the on-sale change is sent.
        if(belongsToShop(command.getId())){
            sendAndWait(command);
        }
    }

    @ApiOperation(value = "批量更新Goods销售状态", notes = "批量更新Goods销售状态")
    @RequestMapping(value = "/updateStatusBatch", method = RequestMethod.PUT)
    public void updateStatusBatch(@RequestBody @Valid GoodsBatchUpdateStatusCommand command) {
        // One new command is built per id, all carrying the same onSale value from the batch; ids
        // not in the current shop are skipped.
        for (String id : command.getIds()) {
            if(!belongsToShop(id)){
                continue;
            }
            GoodsUpdateOnSaleCommand goodsUpdateOnSaleCommand = new GoodsUpdateOnSaleCommand();
            goodsUpdateOnSaleCommand.setId(id);
            goodsUpdateOnSaleCommand.setOnSale(command.getOnSale());
            // Uses send rather than the sendAndWait used by updateStatus, so this loop does not go
            // through the same call as the single-item path.
            send(goodsUpdateOnSaleCommand);
        }
    }

    private boolean belongsToShop(String id) {
        // Ownership means a GoodsEntry exists with this id and a shopId equal to the current
        // getShopId; the tenant helper is not applied here.
        return repository.exists(QGoodsEntry.goodsEntry.id.eq(id).and(QGoodsEntry.goodsEntry.shopId.eq(getShopId())));
    }

    /**
     * Copies goods that have no shop (shopId null or empty) under the current channel into the
     * current shop. Goods whose spuCode already exists in this shop are skipped, so repeated calls
     * only add what is still missing.
     */
    @ApiOperation(value = "拷贝渠道的商品到店铺|以spuCode校验唯一性", notes = "拷贝渠道的商品到店铺|以spuCode校验唯一性")
    @RequestMapping(value = "/copyToShop", method = RequestMethod.POST)
    public void copyToShop() {
        String shopId = getShopId();
        // Uses withTenantId rather than withTenantIdAndScopeIds, and treats both null and empty
        // shopId as channel-level goods.
        BooleanExpression expression = withTenantId(QGoodsEntry.goodsEntry.shopId.isNull().or(QGoodsEntry.goodsEntry.shopId.isEmpty()),GoodsEntry.class);
        expression = expression.and(QGoodsEntry.goodsEntry.channelId.eq(getChannelId()));
        Iterable<GoodsEntry> all = repository.findAll(expression);
        for (GoodsEntry goodsEntry : all) {
            // Per-source existence check: one query for each channel goods, matched on shop id and
            // spuCode under the tenant helper.
            BooleanExpression shopExperssion = withTenantId(QGoodsEntry.goodsEntry.shopId.eq(shopId).and(QGoodsEntry.goodsEntry.spuCode.eq(goodsEntry.getSpuCode())),GoodsEntry.class);
            boolean exists = repository.exists(shopExperssion);
            if(!exists){
                GoodsCreateCommand goodsCreateCommand = new GoodsCreateCommand();
                // Copies same-named properties from the entry into the command except id, so the
                // new goods does not reuse the source id.
                BeanUtils.copyProperties(goodsEntry,goodsCreateCommand,new String[]{"id"});
                send(goodsCreateCommand);
            }
        }
    }

}
