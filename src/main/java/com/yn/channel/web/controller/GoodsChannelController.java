/*
 * Serves the channel-side REST endpoints for goods. Read endpoints build a Querydsl expression,
 * pass it through the inherited withTenantIdAndScopeIds filter and hand it to a query repository.
 * Write endpoints turn request bodies into create, update and remove commands sent through
 * inherited send helpers. Channel-level rows are those whose shopId is null (or, in some queries,
 * empty), and several endpoints copy them into every shop of the caller's channel, skipping
 * anything whose spuCode, code or barcode already exists there. The copyGoods path shares state:
 * initGoods loads rows for one spuCode into static fields that the isExist checks read, so
 * initGoods must run before each goodsFullCopy.
 */
package com.yn.channel.web.controller;

import com.querydsl.core.types.Predicate;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.yn.channel.goods.api.command.GoodsCreateCommand;
import com.yn.channel.goods.api.command.GoodsRemoveCommand;
import com.yn.channel.goods.api.command.GoodsUpdateCommand;
import com.yn.channel.goods.api.command.GoodsWithSkuWithSpuCreateCommand;
import com.yn.channel.goods.api.value.GoodsFrom;
import com.yn.channel.goods.api.value.Sku;
import com.yn.channel.goods.api.value.Spu;
import com.yn.channel.query.entry.GoodsEntry;
import com.yn.channel.query.entry.GoodsFullEntry;
import com.yn.channel.query.entry.QGoodsEntry;
import com.yn.channel.query.entry.QGoodsFullEntry;
import com.yn.channel.query.entry.QShopEntry;
import com.yn.channel.query.entry.QSkuEntry;
import com.yn.channel.query.entry.QSpuEntry;
import com.yn.channel.query.entry.QWarehouseEntry;
import com.yn.channel.query.entry.ShopEntry;
import com.yn.channel.query.entry.SkuEntry;
import com.yn.channel.query.entry.SpuEntry;
import com.yn.channel.query.entry.WarehouseEntry;
import com.yn.channel.query.repository.GoodsEntryRepository;
import com.yn.channel.query.repository.GoodsFullEntryRepository;
import com.yn.channel.query.repository.ShopEntryRepository;
import com.yn.channel.query.repository.SkuEntryRepository;
import com.yn.channel.query.repository.SpuEntryRepository;
import com.yn.channel.query.repository.WarehouseEntryRepository;
import com.yn.channel.sku.api.command.SkuCreateCommand;
import com.yn.channel.sku.api.command.SkuRemoveCommand;
import com.yn.channel.spu.api.command.SpuCreateCommand;
import com.yn.channel.spu.api.command.SpuRemoveCommand;
import com.yn.channel.warehouse.api.command.WarehouseInputCommand;
import com.yn.channel.warehouse.api.value.TransferType;
import com.yn.channel.web.controller.base.BaseChannelController;
import com.yn.channel.web.param.AdminGoodsWithSpuAndSkusCreateCommand;
import com.yn.channel.web.param.AdminGoodsWithSpuAndSkusUpdateCommand;
import com.yn.channel.web.param.GoodsBatchCreateCommand;
import com.yn.supplier.external.api.exception.YnacError;
import com.yn.supplier.external.api.exception.YnacErrorException;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.validation.Valid;

import org.apache.commons.lang3.StringUtils;
import org.axonframework.common.IdentifierFactory;
import org.hibernate.validator.constraints.NotBlank;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.querydsl.binding.QuerydslPredicate;
import org.springframework.util.CollectionUtils;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Api(value = "GoodsUser", tags = "渠道端-Goods")
@Validated
@RequestMapping(value = "/channel/channel/goods")
@RestController
public class GoodsChannelController extends BaseChannelController {

    /**
     * Goods query repository, used by the read endpoints, the uniqueness checks and initGoods.
     */
    @Autowired
    GoodsEntryRepository repository;
    @Autowired
    ShopEntryRepository shopEntryRepository;
    @Autowired
    SpuEntryRepository spuEntryRepository;
    @Autowired
    SkuEntryRepository skuEntryRepository;
    @Autowired
    GoodsFullEntryRepository goodsFullEntryRepository;
    @Autowired
    WarehouseEntryRepository warehouseEntryRepository;
    /**
     * SKU rows for the spuCode being copied, covering the channel and all its shops. initGoods
     * fills it and isExistSku reads it. Being static, it is shared by every request and keeps its
     * last value between copyGoods calls.
     */
    private static Iterable<SkuEntry> skuEntries;
    /**
     * SPU rows for the current spuCode, filled by initGoods and read by isExistSpu.
     */
    private static Iterable<SpuEntry> spuEntries;
    /**
     * Goods rows for the current spuCode, filled by initGoods and read by isExistGoods.
     */
    private static Iterable<GoodsEntry> goodsEntries;

    @ApiOperation(value = "Goods-id", notes = "Goods-id过滤")
    @ApiImplicitParams(
            {@ApiImplicitParam(paramType = "query", name = "id", value = "id", dataType = "String")})
    @RequestMapping(value = "/one", method = RequestMethod.GET)
    public GoodsEntry one(@NotBlank String id) {
        // The id match is passed through withTenantIdAndScopeIds before lookup, so the row
        // returned must satisfy both the id and that filter.
        BooleanExpression expression = withTenantIdAndScopeIds(QGoodsEntry.goodsEntry.id.eq(id), GoodsEntry.class);
        return repository.findOne(expression);
    }

    @ApiOperation(value = "Goods-list", notes = "Goods-条件过滤<br>属性过滤: 例: http://...?name=tony&age=10")
    @RequestMapping(value = "/list", method = RequestMethod.GET)
    public Iterable<GoodsEntry> page(@QuerydslPredicate(root = GoodsEntry.class) Predicate predicate) {
        // Conditions bound from query parameters by @QuerydslPredicate are narrowed by the
        // inherited filter. With no parameters the whole filtered set is returned, unpaged.
        BooleanExpression expression = withTenantIdAndScopeIds(predicate, GoodsEntry.class);
        return repository.findAll(expression);
    }

    @ApiOperation(value = "Goods-page", notes = "Goods-条件过滤+分页<br>" +
            "属性过滤: 例: http://...?name=tony&age=10<br>" +
            "page: 页,从0开始, 默认0<br>" +
            "size: 每页数量, 默认20<br>" +
            "sort: 排序,默认正序.例: http://...?sort=name&sort=age,asc<br>" +
            "完整示例: http://...?name=tony&age=10&page=0&size=10&sort=name&sort=age,asc")
    @RequestMapping(value = "/page", method = RequestMethod.GET)
    public Page<GoodsEntry> page(@QuerydslPredicate(root = GoodsEntry.class) Predicate predicate,
                                 Pageable pageable) {
        // Same filtering as the list endpoint. The Pageable adds page, size and sort; per the
        // notes, page starts at 0 and size defaults to 20.
        BooleanExpression expression = withTenantIdAndScopeIds(predicate, GoodsEntry.class);
        return repository.findAll(expression, pageable);
    }

    @ApiOperation(value = "Goods完全体-id", notes = "Goods完全体-id过滤")
    @ApiImplicitParams(
            {@ApiImplicitParam(paramType = "query", name = "id", value = "id", dataType = "String")})
    @RequestMapping(value = "/fullGoods", method = RequestMethod.GET)
    public GoodsFullEntry fullGoods(@NotBlank String id) {
        BooleanExpression expression = withTenantIdAndScopeIds(QGoodsFullEntry.goodsFullEntry.id.eq(id), GoodsFullEntry.class);
        return goodsFullEntryRepository.findOne(expression);
    }

    @ApiOperation(value = "Goods完全体-page", notes = "Goods完全体-条件过滤+分页<br>" +
            "属性过滤: 例: http://...?name=tony&age=10<br>" +
            "page: 页,从0开始, 默认0<br>" +
            "size: 每页数量, 默认20<br>" +
            "sort: 排序,默认正序.例: http://...?sort=name&sort=age,asc<br>" +
            "完整示例: http://...?name=tony&age=10&page=0&size=10&sort=name&sort=age,asc")
    @ApiImplicitParams({@ApiImplicitParam(paramType = "query", name = "keyword", value = "关键字", dataType = "String")})
    @RequestMapping(value = "/fullGoodsPage", method = RequestMethod.GET)
    public Page<GoodsFullEntry> fullGoodsPage(@QuerydslPredicate(root = GoodsFullEntry.class) Predicate predicate,
                                              Pageable pageable, String keyword) {
        BooleanExpression expression = withTenantIdAndScopeIds(predicate, GoodsFullEntry.class);
        QGoodsFullEntry qGoodsFullEntry = QGoodsFullEntry.goodsFullEntry;
        // Only channel-level rows (shopId null) are searched. Shop copies carry a shopId and are
        // left out.
        expression = expression.and(qGoodsFullEntry.shopId.isNull());
        // A blank or missing keyword adds no condition. Otherwise a row matches when the keyword
        // is a substring of its title, name or keywords. For example, "tea" matches a title of
        // "Green tea".
        if (StringUtils.isNotBlank(keyword)) {
            expression = expression.and(
                    qGoodsFullEntry.title.contains(keyword).or(qGoodsFullEntry.name.contains(keyword))
                            .or(qGoodsFullEntry.keywords.contains(keyword))
            );
        }
        return goodsFullEntryRepository.findAll(expression, pageable);
    }

    @ApiOperation(value = "Goods完全体-list", notes = "Goods完全体-条件过滤<br>" +
            "属性过滤: 例: http://...?name=tony&age=10<br>" +
            "page: 页,从0开始, 默认0<br>" +
            "size: 每页数量, 默认20<br>" +
            "sort: 排序,默认正序.例: http://...?sort=name&sort=age,asc<br>" +
            "完整示例: http://...?name=tony&age=10&page=0&size=10&sort=name&sort=age,asc")
    @ApiImplicitParams({@ApiImplicitParam(paramType = "query", name = "keyword", value = "关键字", dataType = "String")})
    @RequestMapping(value = "/fullGoodsList", method = RequestMethod.GET)
    public Iterable<GoodsFullEntry> fullGoodsList(@QuerydslPredicate(root = GoodsFullEntry.class) Predicate predicate, String keyword) {
        // Same filtering as fullGoodsPage, including the shopId null restriction and the keyword
        // test, but returns every match without paging.
        BooleanExpression expression = withTenantIdAndScopeIds(predicate, GoodsFullEntry.class);
        QGoodsFullEntry qGoodsFullEntry = QGoodsFullEntry.goodsFullEntry;
        expression = expression.and(qGoodsFullEntry.shopId.isNull());
        if (StringUtils.isNotBlank(keyword)) {
            expression = expression.and(
                    qGoodsFullEntry.title.contains(keyword).or(qGoodsFullEntry.name.contains(keyword))
                            .or(qGoodsFullEntry.keywords.contains(keyword))
            );
        }
        return goodsFullEntryRepository.findAll(expression);
    }

    /**
     * synchronized makes batch calls on this controller instance run one at a time. A second batch
     * therefore cannot interleave its exists checks and sends with the first.
     */
    @ApiOperation(value = "批量创建Goods|以spuCode校验唯一性", notes = "批量创建Goods|以spuCode校验唯一性")
    @RequestMapping(value = "/create_batch", method = RequestMethod.POST)
    public synchronized void createBatch(@RequestBody @Valid GoodsBatchCreateCommand command) {
        for (GoodsCreateCommand goodsCreateCommand : command.getGoods()) {
            // Each entry is checked against channel-level goods (shopId null or empty) with the
            // same spuCode. A match skips that entry silently, so resending a batch only creates
            // the entries still missing.
            BooleanExpression expression = withTenantIdAndScopeIds(
                    QGoodsEntry.goodsEntry.spuCode.eq(goodsCreateCommand.getSpuCode())
                            .and(QGoodsEntry.goodsEntry.shopId.isNull().or(QGoodsEntry.goodsEntry.shopId.isEmpty())),
                    GoodsEntry.class);
            if (repository.exists(expression)) {
                //pass
            } else {
                // The incoming id is cleared and onSale is forced to false, so every goods created
                // here starts off sale whatever the request body says.
                goodsCreateCommand.setId(null);
                goodsCreateCommand.setOnSale(false);
                sendAndWait(goodsCreateCommand);
            }
        }
    }

    @ApiOperation(value = "拷贝渠道的商品到店铺|以spuCode校验唯一性", notes = "拷贝渠道的商品到店铺|以spuCode校验唯一性")
    @RequestMapping(value = "/copyToShop", method = RequestMethod.POST)
    public void copyToShop(String shopId) {
        // Source rows are the channel's own goods, selected through withChannelId rather than the
        // scope filter, and limited to shopId null or empty.
        BooleanExpression expression = withChannelId(
                QGoodsEntry.goodsEntry.shopId.isNull().or(QGoodsEntry.goodsEntry.shopId.isEmpty()), GoodsEntry.class);
        Iterable<GoodsEntry> all = repository.findAll(expression);
        for (GoodsEntry goodsEntry : all) {
            // Uniqueness inside the target shop is by spuCode. A goods already there with the same
            // spuCode is left untouched.
            BooleanExpression shopExperssion = withTenantId(
                    QGoodsEntry.goodsEntry.shopId.eq(shopId).and(QGoodsEntry.goodsEntry.spuCode.eq(goodsEntry.getSpuCode())),
                    GoodsEntry.class);
            if (repository.exists(shopExperssion)) {
                //pass
            } else {
                GoodsCreateCommand goodsCreateCommand = new GoodsCreateCommand();
                // Every property except id is copied, so the shop copy never carries the channel
                // goods' id.
                BeanUtils.copyProperties(goodsEntry, goodsCreateCommand, "id");
                // Sent with sendAsShop for the target shop. Its result is not used.
                sendAsShop(goodsCreateCommand, shopId);
            }
        }
    }

    @ApiOperation(value = "拷贝渠道的商品到店铺|以spuCode校验唯一性", notes = "拷贝渠道的商品到店铺|以spuCode校验唯一性")
    @RequestMapping(value = "/copyToAllShop", method = RequestMethod.POST)
    public void copyToAllShop() {
        // Runs copyToShop once for each shop whose channelId equals the caller's. An exception
        // from one shop propagates out of forEach, and the remaining shops are not processed.
        Iterable<ShopEntry> all = shopEntryRepository.findAll(QShopEntry.shopEntry.channelId.eq(getChannelId()));
        all.forEach(shopEntry -> {
            copyToShop(shopEntry.getId());
        });
    }

    /**
     * The whole request holds the controller lock, because the static snapshots written by
     * initGoods are read by the later copy steps for the same command. The method always returns
     * null.
     */
    @ApiOperation(value = "创建Goods+Spu+Skus", notes = "创建Goods+Spu+Skus")
    @RequestMapping(value = "/copyGoods", method = RequestMethod.POST)
    public synchronized String copyGoods(@RequestBody @Valid List<GoodsWithSkuWithSpuCreateCommand> commands) {
        String channelId = getChannelId();
        Iterable<ShopEntry> shopEntries = shopEntryRepository.findAll(QShopEntry.shopEntry.channelId.eq(channelId));
        // For each command: load the snapshots for its spuCode, create at channel level (shopId
        // null), then repeat for each shop of the channel. Snapshots are not reloaded after the
        // channel copy. This does not affect the shop checks, because those only match rows
        // carrying the same shopId.
        commands.forEach(goodsWithSkuWithSpuCreateCommand -> {
            //渠道sku/spu/goods
            initGoods(goodsWithSkuWithSpuCreateCommand, channelId);
            //渠道创建
            goodsFullCopy(goodsWithSkuWithSpuCreateCommand, null,0);
            //店铺创建
            shopEntries.forEach(shopEntry -> {
                // Every copy starts with errorCount 0, so each target gets its own retry budget.
                goodsFullCopy(goodsWithSkuWithSpuCreateCommand, shopEntry.getId(),0);
            });
        });
        return null;
    }

    /**
     * The queries filter by channelId but not by shopId, so one load covers the channel-level rows
     * and every shop's rows. The isExist checks then separate them by shopId. SKUs and goods are
     * matched on spuCode, SPUs on code.
     */
    private void initGoods(GoodsWithSkuWithSpuCreateCommand goodsWithSkuWithSpuCreateCommand, String channelId) {
        String spuCode = goodsWithSkuWithSpuCreateCommand.getSpuCode();
        QSkuEntry skuEntry = QSkuEntry.skuEntry;
        BooleanExpression skuExpression = skuEntry.spuCode.eq(spuCode).and(skuEntry.channelId.eq(channelId));
        skuEntries = skuEntryRepository.findAll(skuExpression);
        BooleanExpression spuExpression = QSpuEntry.spuEntry.code.eq(spuCode).and(
                QSpuEntry.spuEntry.channelId.eq(channelId));
        spuEntries = spuEntryRepository.findAll(spuExpression);
        QGoodsEntry goodsEntry = QGoodsEntry.goodsEntry;
        BooleanExpression goodsExpression = goodsEntry.spuCode.eq(spuCode).and(goodsEntry.channelId.eq(channelId));
        goodsEntries = repository.findAll(goodsExpression);
    }

    /**
     * Matches by barcode against the SKU snapshot. With shopId null, only channel-level rows
     * (shopId null) count; with a shopId, only rows of that same shop count. Example: a row with
     * barcode B and shopId S1 makes isExistSku(B, S1) true but isExistSku(B, null) and
     * isExistSku(B, S2) false. An empty snapshot gives false.
     */
    private Boolean isExistSku(Sku sku, String shopId) {
        for (Iterator iter = skuEntries.iterator(); iter.hasNext(); ) {
            SkuEntry skuEntry = (SkuEntry) iter.next();
            if (skuEntry.getBarcode().equals(sku.getBarcode()) && shopId == null && skuEntry.getShopId() == null) {
                return Boolean.TRUE;
            }
            if (shopId != null && skuEntry.getShopId() != null && skuEntry.getBarcode().equals(sku.getBarcode()) &&
                    skuEntry.getShopId().equals(shopId)) {
                return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }

    /**
     * Same two-branch rule as isExistSku, comparing SPU code instead of barcode. For example, a
     * channel-level row with code C matches only when shopId is null.
     */
    private Boolean isExistSpu(Spu spu, String shopId) {
        for (Iterator iter = spuEntries.iterator(); iter.hasNext(); ) {
            SpuEntry spuEntry = (SpuEntry) iter.next();
            if (spuEntry.getCode().equals(spu.getCode()) && shopId == null && spuEntry.getShopId() == null) {
                return Boolean.TRUE;
            }
            if (shopId != null && spuEntry.getShopId() != null && spuEntry.getCode().equals(spu.getCode()) &&
                    spuEntry.getShopId().equals(shopId)) {
                return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }

    /**
     * Same two-branch rule, comparing the goods' spuCode with the command's spuCode.
     */
    private Boolean isExistGoods(GoodsWithSkuWithSpuCreateCommand command, String shopId) {
        for (Iterator iter = goodsEntries.iterator(); iter.hasNext(); ) {
            GoodsEntry goodsEntry = (GoodsEntry) iter.next();
            if (goodsEntry.getSpuCode().equals(command.getSpuCode()) && shopId == null && goodsEntry.getShopId() == null) {
                return Boolean.TRUE;
            }
            if (shopId != null && goodsEntry.getShopId() != null && goodsEntry.getSpuCode().equals(command.getSpuCode()) &&
                    goodsEntry.getShopId().equals(shopId)) {
                return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }

    /**
     * Creates the missing SKUs, then the SPU, then the goods for one target, where shopId null
     * means the channel itself. Each new entity gets a freshly generated identifier before being
     * sent with sendAndWaitAsShop. The returned ids are collected by kind so a failed attempt can
     * be undone.
     */
    private void goodsFullCopy(GoodsWithSkuWithSpuCreateCommand goodsWithSkuWithSpuCreateCommand, String shopId,
                               Integer errorCount) {
        // The lists are local to each call, so a retry starts empty and rollback covers only what
        // that attempt created.
        List<String> goodsIds = new ArrayList<>();
        List<String> spuIds = new ArrayList<>();
        List<String> skuIds = new ArrayList<>();
        try {
            //skus存在则跳过
            goodsWithSkuWithSpuCreateCommand.getSkus().forEach(sku -> {
                if (isExistSku(sku, shopId)) {
                    //pass;
                } else {
                    SkuCreateCommand skuCreateCommand = new SkuCreateCommand();
                    // The command's SKU values are copied onto a new create command. The id is
                    // then replaced with a generated one.
                    BeanUtils.copyProperties(sku, skuCreateCommand);
                    skuCreateCommand.setId(IdentifierFactory.getInstance().generateIdentifier());
                    String skuId = sendAndWaitAsShop(skuCreateCommand, shopId);
                    skuIds.add(skuId);
                }
            });
            //spu存在跳过
            Spu spu = goodsWithSkuWithSpuCreateCommand.getSpu();
            // Existence is judged from the snapshot loaded before the copy began, not by a fresh
            // query.
            if (isExistSpu(spu, shopId)) {
                //pass
            } else {
                SpuCreateCommand spuCreateCommand = new SpuCreateCommand();
                BeanUtils.copyProperties(spu, spuCreateCommand);
                spuCreateCommand.setId(IdentifierFactory.getInstance().generateIdentifier());
                String spuId = sendAndWaitAsShop(spuCreateCommand, shopId);
                spuIds.add(spuId);
            }
            //goods存在跳过
            if (isExistGoods(goodsWithSkuWithSpuCreateCommand, shopId)) {
                //pass
            } else {
                GoodsCreateCommand command = new GoodsCreateCommand();
                BeanUtils.copyProperties(goodsWithSkuWithSpuCreateCommand, command);
                command.setId(IdentifierFactory.getInstance().generateIdentifier());
                // Goods made through this path are marked SUPPLIER and start off sale.
                // createWithSpuAndSkus marks its goods ONESELF instead.
                command.setGoodsFrom(GoodsFrom.SUPPLIER);
                command.setOnSale(Boolean.FALSE);
                String goodsId = sendAndWaitAsShop(command, shopId);
                goodsIds.add(goodsId);
            }
        } catch (Exception e) {
            // On any exception, the ids created in this attempt are removed (goods, then SPU, then
            // SKUs) and the copy is retried with errorCount plus one. Attempts run with errorCount
            // 0, 1, 2 and 3, so there are at most four attempts before the fourth failure is
            // rethrown.
            tryRemove(goodsIds, spuIds, skuIds, shopId);
            if(errorCount < 3){
                goodsFullCopy(goodsWithSkuWithSpuCreateCommand, shopId, errorCount = errorCount + 1);
            } else {
                throw e;
            }
            e.printStackTrace();
        }
    }

    /**
     * Sends a remove command for every recorded id using the same shopId the entity was created
     * with. Null or empty lists are skipped by CollectionUtils.isEmpty. Goods are removed before
     * the SPU and SKUs they were built from.
     */
    private void tryRemove(List<String> goodsIds, List<String> spuIds, List<String> skuIds, String shopId) {
        if (!CollectionUtils.isEmpty(goodsIds)) {
            goodsIds.forEach(id -> {
                GoodsRemoveCommand goodsRemoveCommand = new GoodsRemoveCommand();
                goodsRemoveCommand.setId(id);
                sendAsShop(goodsRemoveCommand, shopId);
            });

        }
        if (!CollectionUtils.isEmpty(spuIds)) {
            spuIds.forEach(id -> {
                SpuRemoveCommand spuRemoveCommand = new SpuRemoveCommand();
                spuRemoveCommand.setId(id);
                sendAsShop(spuRemoveCommand, shopId);
            });

        }
        if (!CollectionUtils.isEmpty(skuIds)) {
            skuIds.forEach(id -> {
                SkuRemoveCommand skuRemoveCommand = new SkuRemoveCommand();
                skuRemoveCommand.setId(id);
                sendAsShop(skuRemoveCommand, shopId);
            });

        }
    }

    /**
     * All checks run before any command is sent, so a rejected request creates nothing. The SPU
     * code must be new within the filtered scope (YNAC_203005), every SKU barcode must be new
     * (YNAC_203006), and the channel must own a warehouse with shopId null or empty (YNAC_204002).
     */
    @ApiOperation(value = "创建Goods+Spu+Skus", notes = "创建Goods+Spu+Skus")
    @RequestMapping(value = "/createWithSpuAndSkus", method = RequestMethod.POST)
    public String createWithSpuAndSkus(@RequestBody @Valid AdminGoodsWithSpuAndSkusCreateCommand command) {
        String spuCode = command.getSpu().getCode();
        if (spuEntryRepository.exists(withTenantIdAndScopeIds(QSpuEntry.spuEntry.code.eq(spuCode), SpuEntry.class))) {
            throw new YnacErrorException(YnacError.YNAC_203005);
        }

        for (SkuCreateCommand skuCreateCommand : command.getSkus()) {
            if (skuEntryRepository.exists(withTenantIdAndScopeIds(QSkuEntry.skuEntry.barcode.eq(skuCreateCommand.getBarcode()), SkuEntry.class))) {
                throw new YnacErrorException(YnacError.YNAC_203006);
            }
        }

        //添加库存管理: 先查仓库, 没有仓库时不创建spu和sku
        String channelId = getChannelId();
        // Only a channel-level warehouse qualifies here; shop warehouses are excluded by the
        // shopId condition.
        WarehouseEntry warehouseEntry = warehouseEntryRepository.findOne(
                QWarehouseEntry.warehouseEntry.channelId.eq(channelId)
                        .and(QWarehouseEntry.warehouseEntry.shopId.isNull()
                                .or(QWarehouseEntry.warehouseEntry.shopId.isEmpty())));
        if (warehouseEntry == null) {
            throw new YnacErrorException(YnacError.YNAC_204002);
        }

        // The SPU and SKUs are created before the inventory input is recorded. That input is sent
        // against the warehouse found above, with type INPUT.
        sendAndWait(command.getSpu());
        command.getSkus().forEach(skuCreateCommand -> {
            sendAndWait(skuCreateCommand);
        });
        WarehouseInputCommand warehouseInputCommand = new WarehouseInputCommand();
        warehouseInputCommand.setInventories(command.getWarehouseInput().getInventories());
        warehouseInputCommand.setId(warehouseEntry.getId());
        warehouseInputCommand.setType(TransferType.INPUT);
        sendAndWait(warehouseInputCommand);

        //渠道创建
        if (StringUtils.isBlank(command.getGoods().getBrand())) {
            // A blank goods brand falls back to the SPU brand before the goods is sent.
            command.getGoods().setBrand(command.getSpu().getBrand());
        }
        //创建Goods
        command.getGoods().setGoodsFrom(GoodsFrom.ONESELF);
        // The id returned for the channel goods is the method's result. The shop copies below
        // return nothing to the caller.
        String goodsId = sendAndWait(command.getGoods());

        //拷贝到店铺
        Iterable<ShopEntry> allShop = shopEntryRepository.findAll(QShopEntry.shopEntry.channelId.eq(getChannelId()));
        // Each shop of the channel gets copies of the goods, the SPU and every SKU, with id
        // excluded from copying. These sends skip the per-shop existence checks used by copyToShop
        // and copyGoods.
        allShop.forEach(shopEntry -> {
            GoodsCreateCommand goodsCreateCommand = new GoodsCreateCommand();
            BeanUtils.copyProperties(command.getGoods(), goodsCreateCommand, "id");
            sendAsShop(goodsCreateCommand, shopEntry.getId());
            SpuCreateCommand spuCreateCommand = new SpuCreateCommand();
            BeanUtils.copyProperties(command.getSpu(), spuCreateCommand, "id");
            sendAsShop(spuCreateCommand, shopEntry.getId());
            command.getSkus().forEach(sku -> {
                SkuCreateCommand skuCreateCommand = new SkuCreateCommand();
                BeanUtils.copyProperties(sku, skuCreateCommand, "id");
                sendAsShop(skuCreateCommand, shopEntry.getId());
            });
        });
        return goodsId;
    }

    @ApiOperation(value = "更新GoodsWithSpuAndSkus", notes = "更新Goods")
    @RequestMapping(value = "/updateWithSpuAndSkus", method = RequestMethod.PUT)
    public void update(@RequestBody @Valid AdminGoodsWithSpuAndSkusUpdateCommand command) {
        // As on create, a blank goods brand takes the SPU brand.
        if(StringUtils.isBlank(command.getGoods().getBrand())){
            command.getGoods().setBrand(command.getSpu().getBrand());
        }
        // The SPU update is sent only when it carries a non-blank id.
        if(StringUtils.isNoneBlank(command.getSpu().getId())){
            sendAndWait(command.getSpu());
        }
        command.getSkus().forEach(skuUpdateCommand -> {
            // A SKU update whose id matches no stored SKU is skipped silently instead of failing
            // the request.
            if(skuEntryRepository.exists(QSkuEntry.skuEntry.id.eq(skuUpdateCommand.getId()))) {
                sendAndWait(skuUpdateCommand);
            }
        });
        // The goods update is always sent, after the SPU and SKU updates.
        sendAndWait(command.getGoods());
    }


    @ApiOperation(value = "创建Goods", notes = "创go建Goods")
    @RequestMapping(value = "/create", method = RequestMethod.POST)
    public String create(@RequestBody @Valid GoodsCreateCommand command) {
        // Returns whatever sendAndWait yields for the command. Other methods here treat that value
        // as the new goods id.
        return sendAndWait(command);
    }

    @ApiOperation(value = "更新Goods", notes = "更新Goods")
    @RequestMapping(value = "/update", method = RequestMethod.PUT)
    public void update(@RequestBody @Valid GoodsUpdateCommand command) {
        sendAndWait(command);
    }

    @ApiOperation(value = "删除Goods", notes = "删除Goods")
    @RequestMapping(value = "/remove", method = RequestMethod.DELETE)
    public void remove(@RequestBody @Valid GoodsRemoveCommand command) {
        // A non-null ids list takes precedence over id. Each id becomes its own remove command,
        // sent one after another, and an empty list sends nothing. The single id is used only when
        // ids is null, and if both are null the request fails with YNAC_101002.
        if (command.getIds() != null) {
            command.getIds().stream().forEach(id -> {
                GoodsRemoveCommand newCommand = new GoodsRemoveCommand();
                newCommand.setId(id);
                sendAndWait(newCommand);
            });
        } else {
            if (command.getId() != null) {
                sendAndWait(command);
            } else {
                throw new YnacErrorException(YnacError.YNAC_101002);
            }
        }
    }
}
