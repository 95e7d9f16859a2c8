/*
 * Serves the channel side of the warehouse module over REST: read endpoints query warehouse,
 * stock, input/output record, inventory log and prize read models, and write endpoints turn
 * requests into warehouse commands. Reads build QueryDSL expressions, and most of them pass those
 * expressions through withTenantIdAndScopeIds, inherited from BaseChannelController, before
 * hitting a repository. Writes hand a command to send or sendAndWait. Several write endpoints
 * first find the current channel's own warehouse, the one with this channel id and a null or empty
 * shopId, and address the command to its id. Distribute, transfer and prize distribute check stock
 * on the source warehouse entry before sending anything.
 */
package com.yn.channel.web.controller;

import com.querydsl.core.types.Predicate;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.yn.channel.query.entry.InputRecordEntry;
import com.yn.channel.query.entry.InventoryLogEntry;
import com.yn.channel.query.entry.OutputRecordEntry;
import com.yn.channel.query.entry.PrizeInventoriesEntry;
import com.yn.channel.query.entry.QInputRecordEntry;
import com.yn.channel.query.entry.QInventoryLogEntry;
import com.yn.channel.query.entry.QPrizeInventoriesEntry;
import com.yn.channel.query.entry.QSkuEntry;
import com.yn.channel.query.entry.QSpuEntry;
import com.yn.channel.query.entry.QSpuInventoryEntry;
import com.yn.channel.query.entry.QWarehouseEntry;
import com.yn.channel.query.entry.SpuDistributionEntry;
import com.yn.channel.query.entry.SpuEntry;
import com.yn.channel.query.entry.SpuInventoryEntry;
import com.yn.channel.query.entry.WarehouseEntry;
import com.yn.channel.query.repository.InputRecordEntryRepository;
import com.yn.channel.query.repository.InventoryLogEntryRepository;
import com.yn.channel.query.repository.OutputRecordEntryRepository;
import com.yn.channel.query.repository.PrizeInventoriesEntryRepository;
import com.yn.channel.query.repository.SkuEntryRepository;
import com.yn.channel.query.repository.SkuInventoryEntryRepository;
import com.yn.channel.query.repository.SpuEntryRepository;
import com.yn.channel.query.repository.SpuInventoryEntryRepository;
import com.yn.channel.query.repository.SpuWithSkusEntryRepository;
import com.yn.channel.query.repository.WarehouseEntryRepository;
import com.yn.channel.query.value.InputRecordStatus;
import com.yn.channel.query.value.SkuInventoryInfo;
import com.yn.channel.query.value.SpuInventoryInfo;
import com.yn.channel.warehouse.api.command.WarehouseCreateCommand;
import com.yn.channel.warehouse.api.command.WarehouseInputCommand;
import com.yn.channel.warehouse.api.command.WarehouseOutputCommand;
import com.yn.channel.warehouse.api.command.WarehousePrizeDistributerCommand;
import com.yn.channel.warehouse.api.command.WarehouseRemoveCommand;
import com.yn.channel.warehouse.api.command.WarehouseUpdateCommand;
import com.yn.channel.warehouse.api.value.TransferType;
import com.yn.channel.web.controller.base.BaseChannelController;
import com.yn.channel.web.param.ChannelWarehouseDistributeCommand;
import com.yn.channel.web.param.ChannelWarehouseInputCommand;
import com.yn.channel.web.param.ChannelWarehouseOutputCommand;
import com.yn.channel.web.param.ChannelWarehousePrizeCommand;
import com.yn.channel.web.param.ChannelWarehouseTransferCommand;
import com.yn.channel.web.param.ShopWarehouseInputCommand;
import com.yn.supplier.external.api.exception.YnacError;
import com.yn.supplier.external.api.exception.YnacErrorException;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.validation.Valid;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.hibernate.validator.constraints.NotBlank;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.querydsl.binding.QuerydslPredicate;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * Warehouse
 */
@Api(value = "ChannelWarehouse", tags = "渠道端-Warehouse")
@Validated
@RequestMapping("/channel/channel/warehouse")
@RestController
public class WarehouseChannelController extends BaseChannelController {

    @Autowired
    MongoTemplate mongoTemplate;

    /**
     * Warehouse read model behind every warehouse lookup in this controller, including the
     * channel-warehouse and source-warehouse searches made before stock commands.
     */
    @Autowired
    WarehouseEntryRepository repository;

    @Autowired
    InventoryLogEntryRepository inventoryLogEntryRepository;

    @Autowired
    SpuInventoryEntryRepository spuInventoryEntryRepository;

    @Autowired
    SkuInventoryEntryRepository skuInventoryEntryRepository;

    /**
     * Serves inputRecordPage, inputRecordOne and the pending-record lookup in inputWithRecord.
     */
    @Autowired
    InputRecordEntryRepository inputRecordEntryRepository;

    @Autowired
    OutputRecordEntryRepository outputRecordEntryRepository;

    @Autowired
    SpuEntryRepository spuEntryRepository;

    @Autowired
    SkuEntryRepository skuEntryRepository;

    /**
     * Looked up by id only in spuDistribution, to attach one SPU to each distribution group.
     */
    @Autowired
    SpuWithSkusEntryRepository spuWithSkusEntryRepository;

    /**
     * Used by the prize inventory page and shopprizecheck; prize distribute reads stock from the
     * warehouse entry's own prize map instead.
     */
    @Autowired
    PrizeInventoriesEntryRepository prizeInventoriesEntryRepository;

    @ApiOperation(value = "Warehouse-id", notes = "Warehouse-id过滤")
    @ApiImplicitParams({
            @ApiImplicitParam(paramType = "query", name = "id", value = "id", dataType = "String")
    })
    @RequestMapping(value = "/one", method = RequestMethod.GET)
    public com.yn.channel.query.entry.WarehouseEntry one(@NotBlank String id) {
        // The id match alone is never sent to the repository; it is first passed through
        // withTenantIdAndScopeIds for WarehouseEntry.
        BooleanExpression expression = QWarehouseEntry.warehouseEntry.id.eq(id);
        expression = withTenantIdAndScopeIds(expression, WarehouseEntry.class);
        return repository.findOne(expression);
    }

    @ApiOperation(value = "Warehouse-list", notes = "Warehouse-条件过滤<br>属性过滤: 例: http://...?name=tony&age=10")
    @RequestMapping(value = "/list", method = RequestMethod.GET)
    public Iterable<com.yn.channel.query.entry.WarehouseEntry> list(@QuerydslPredicate(root = WarehouseEntry.class) Predicate predicate) {
        // The predicate bound from query parameters is combined through withTenantIdAndScopeIds
        // before the query, and there is no paging, so every match is returned.
        BooleanExpression expression = withTenantIdAndScopeIds(predicate, WarehouseEntry.class);
        return repository.findAll(expression);
    }

    @ApiOperation(value = "Warehouse-page", notes = "Warehouse-条件过滤+分页<br>属性过滤: 例: http://...?name=tony&age=10<br>page: 页,从0开始, 默认0<br>size: 每页数量, 默认20<br>sort: 排序,默认正序.例: http://...?sort=name&sort=age,asc<br>完整示例: http://...?name=tony&age=10&page=0&size=10&sort=name&sort=age,asc")
    @RequestMapping(value = "/page", method = RequestMethod.GET)
    public Page<com.yn.channel.query.entry.WarehouseEntry> page(@QuerydslPredicate(root = WarehouseEntry.class) Predicate predicate, Pageable pageable) {
        // Same filtering as list, with the Pageable applied by the repository.
        BooleanExpression expression = withTenantIdAndScopeIds(predicate, WarehouseEntry.class);
        return repository.findAll(expression, pageable);
    }

    @ApiOperation(value = "入库单-page", notes = "入库单分页<br>属性过滤: 例: http://...?name=tony&age=10<br>page: 页,从0开始, 默认0<br>size: 每页数量, 默认20<br>sort: 排序,默认正序.例: http://...?sort=name&sort=age,asc<br>完整示例: http://...?name=tony&age=10&page=0&size=10&sort=name&sort=age,asc")
    @RequestMapping(value = "/inputRecordPage", method = RequestMethod.GET)
    public Page<InputRecordEntry> inputRecordPage(@QuerydslPredicate(root = InputRecordEntry.class) Predicate predicate
            , Pageable pageable, Date begin, Date end, String keyword) {
        BooleanExpression expression = withTenantIdAndScopeIds(predicate, InputRecordEntry.class);
        // Only records with no shopId are listed, which keeps shop-side input records out of this
        // channel page.
        expression = expression.and(QInputRecordEntry.inputRecordEntry.shopId.isNull());
        if (StringUtils.isNotBlank(keyword)) {
            // A blank or missing keyword adds no filter; otherwise it is a substring match on bn.
            expression = expression.and(QInputRecordEntry.inputRecordEntry.bn.contains(keyword));
        }
        if (begin != null) {
            // after is strict, so a record created exactly at begin is excluded.
            expression = expression.and(QInputRecordEntry.inputRecordEntry.created.after(begin));
        }
        if (end != null) {
            // The end bound is moved one day forward and kept strict: if end is a date at
            // midnight, records created at any time that day still match, and the next day's
            // midnight does not.
            expression = expression.and(QInputRecordEntry.inputRecordEntry.created.before(DateUtils.addDays(end, 1)));
        }
        Page<InputRecordEntry> all = inputRecordEntryRepository.findAll(expression, pageable);
        // The page content is enriched in place after the query, so the filter and paging above
        // apply to the stored records, not to the added SPU and SKU data.
        all.forEach(inputRecordEntry -> {
            // Only SPU infos still missing their spu are resolved. SKU infos under an SPU info
            // that already has its spu are left as they are, even if their own sku is missing.
            for (SpuInventoryInfo spuInventoryInfo : inputRecordEntry.getSpuInventoryMap().values()) {
                if (spuInventoryInfo.getSpu() == null) {
                    // The SPU is looked up by code in the current channel with no shop; if none
                    // matches, setSpu gets null and the SKU loop still runs, leaving their spu
                    // fields null.
                    SpuEntry spu = spuEntryRepository.findOne(QSpuEntry.spuEntry.code.eq(spuInventoryInfo.getSpuCode())
                            .and(QSpuEntry.spuEntry.channelId.eq(getChannelId()).and(
                                    QSpuEntry.spuEntry.shopId.isNull()))
                                    .and(QSpuEntry.spuEntry.shopId.isNull())
                    );
                    spuInventoryInfo.setSpu(spu);
                    for (SkuInventoryInfo skuInventoryInfo : spuInventoryInfo.getInventories()) {
                        if (skuInventoryInfo.getSpu() == null) {
                            skuInventoryInfo.setSpu(spu);
                        }
                        if (skuInventoryInfo.getSku() == null) {
                            // The SKU is looked up by barcode in the current channel with no shop.
                            // This is one query per SKU line that lacks its sku, so a page with
                            // many records and lines issues many repository calls.
                            skuInventoryInfo.setSku(skuEntryRepository.findOne(QSkuEntry.skuEntry.barcode.eq(skuInventoryInfo.getBarcode())
                                    .and(QSkuEntry.skuEntry.channelId.eq(getChannelId())).and(QSkuEntry.skuEntry.shopId.isNull())));
                        }
                    }
                }
            }
        });
        // The enriched objects are returned as they are; nothing here writes them back to a
        // repository.
        return all;
    }

    @ApiOperation(value = "入库单-one", notes = "查询单个入库单")
    @ApiImplicitParams({
            @ApiImplicitParam(paramType = "query", name = "id", value = "id", dataType = "String")
    })
    @RequestMapping(value = "/inputRecord/one", method = RequestMethod.GET)
    public InputRecordEntry inputRecordOne(@NotBlank String id) {
        // Unlike the page endpoint, this adds no shopId restriction and no SPU/SKU enrichment, so
        // the record comes back as stored.
        return inputRecordEntryRepository.findOne(withTenantIdAndScopeIds(QInputRecordEntry.inputRecordEntry.id.eq(id), InputRecordEntry.class));
    }

    @ApiOperation(value = "出库单-page", notes = "出库单分页<br>属性过滤: 例: http://...?name=tony&age=10<br>page: 页,从0开始, 默认0<br>size: 每页数量, 默认20<br>sort: 排序,默认正序.例: http://...?sort=name&sort=age,asc<br>完整示例: http://...?name=tony&age=10&page=0&size=10&sort=name&sort=age,asc")
    @RequestMapping(value = "/outputRecordPage", method = RequestMethod.GET)
    public Page<OutputRecordEntry> outputRecordPage(@QuerydslPredicate(root = OutputRecordEntry.class) Predicate predicate, Pageable pageable
            , Date begin, Date end, String keyword) {
        // Keyword, begin and end use the same rules as in inputRecordPage: bn substring, strict
        // lower bound, and end pushed one day forward. No shopId restriction is added here.
        BooleanExpression expression = withTenantIdAndScopeIds(predicate, OutputRecordEntry.class);
        if (StringUtils.isNotBlank(keyword)) {
            expression = expression.and(QInputRecordEntry.inputRecordEntry.bn.contains(keyword));
        }
        if (begin != null) {
            expression = expression.and(QInputRecordEntry.inputRecordEntry.created.after(begin));
        }
        if (end != null) {
            expression = expression.and(QInputRecordEntry.inputRecordEntry.created.before(DateUtils.addDays(end, 1)));
        }
        return outputRecordEntryRepository.findAll(expression, pageable);
    }

    @ApiOperation(value = "spu库存分布", notes = "总览渠道和店铺的spu库存分布")
    @RequestMapping(value = "/spuDistribution", method = RequestMethod.GET)
    public Collection<SpuDistributionEntry> spuDistribution(@QuerydslPredicate(root = SpuInventoryEntry.class) Predicate predicate, String keyword) {
        // Groups SPU inventories across warehouses by spuCode. A keyword is matched as a substring
        // of the nested spu name.
        BooleanExpression expression = withTenantIdAndScopeIds(predicate, SpuInventoryEntry.class);
        if (StringUtils.isNotBlank(keyword)) {
            expression = expression.and(QSpuInventoryEntry.spuInventoryEntry.spu.name.contains(keyword));
        }
        // All matching inventories are loaded without paging before grouping.
        Iterable<SpuInventoryEntry> spuInventoryEntries = spuInventoryEntryRepository.findAll(expression);
        Map<String, SpuDistributionEntry> spuDistributionMap = new HashMap<>();
        // Example: three rows with codes A, A, B in warehouses w1, w2, w1 produce two groups, A
        // holding {w1, w2} and B holding {w1}.
        for (SpuInventoryEntry spuInventory : spuInventoryEntries) {
            SpuDistributionEntry spuDistribution = spuDistributionMap.get(spuInventory.getSpuCode());
            if (spuDistribution == null) {
                spuDistribution = new SpuDistributionEntry();
                // The SPU with its SKUs is fetched once per spuCode, using the spu id of the first
                // row seen for that code; later rows with the same code do not refetch it.
                spuDistribution.setSpu(spuWithSkusEntryRepository.findOne(spuInventory.getSpu().getId()));
                spuDistribution.setSpuCode(spuInventory.getSpuCode());
                spuDistribution.setSpuInventoryMap(new HashMap<>());
                spuDistributionMap.put(spuDistribution.getSpuCode(), spuDistribution);
            }
            // Keyed by warehouseId, so a second row for the same code and warehouse replaces the
            // first.
            spuDistribution.getSpuInventoryMap().put(spuInventory.getWarehouseId(), spuInventory);
        }
        // The result is the map's values view, so group order follows HashMap iteration, not query
        // order.
        return spuDistributionMap.values();
    }

    @ApiOperation(value = "prize库存", notes = "查看指定仓库的prize库存")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "warehouseId", value = "仓库ID", dataType = "string", paramType = "query"),
            @ApiImplicitParam(name = "prizeId", value = "prizeId", dataType = "string", paramType = "query"),
    })
    @RequestMapping(value = "/prize/inventory", method = RequestMethod.GET)
    public Page<PrizeInventoriesEntry> prizeInventory(@QuerydslPredicate(root = PrizeInventoriesEntry.class) Predicate predicate, Pageable pageable, String keyword) {
        // A keyword is matched as a substring of the prize inventory name; the remaining filters
        // come from query parameters.
        BooleanExpression expression = withTenantIdAndScopeIds(predicate, PrizeInventoriesEntry.class);
        if (StringUtils.isNotBlank(keyword)) {
            expression = expression.and(QPrizeInventoriesEntry.prizeInventoriesEntry.name.contains(keyword));
        }
        return prizeInventoriesEntryRepository.findAll(expression, pageable);
    }

    @ApiOperation(value = "spu库存", notes = "查看指定仓库的spu库存")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "warehouseId", value = "仓库ID", dataType = "string", paramType = "query"),
            @ApiImplicitParam(name = "spuCode", value = "spu编码", dataType = "string", paramType = "query"),
    })
    @RequestMapping(value = "/spuInventory", method = RequestMethod.GET)
    public Page<SpuInventoryEntry> spuInventory(@QuerydslPredicate(root = SpuInventoryEntry.class) Predicate predicate, Pageable pageable, String keyword) {
        // A keyword is matched against the nested spu name, not the spuCode parameter, which
        // arrives through the bound predicate.
        BooleanExpression expression = withTenantIdAndScopeIds(predicate, SpuInventoryEntry.class);
        if (StringUtils.isNotBlank(keyword)) {
            expression = expression.and(QSpuInventoryEntry.spuInventoryEntry.spu.name.contains(keyword));
        }
        return spuInventoryEntryRepository.findAll(expression, pageable);
    }

    @ApiOperation(value = "指定店铺已卖spu数量", notes = "指定店铺已卖spu数量")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "shopId", value = "仓库ID", dataType = "string", paramType = "query"),
            @ApiImplicitParam(name = "spuCode", value = "spu编码", dataType = "string", paramType = "query"),
    })
    @RequestMapping(value = "/spuSaleCount", method = RequestMethod.GET)
    public Integer spuSaleCount(String shopId, String spuCode) {
        // Matches shopId and spuCode exactly, combined through withTenantIdAndScopeIds.
        Iterable<InventoryLogEntry> all = inventoryLogEntryRepository.findAll(withTenantIdAndScopeIds(QInventoryLogEntry.inventoryLogEntry.shopId.eq(shopId)
                .and(QInventoryLogEntry.inventoryLogEntry.spuCode.eq(spuCode)), InventoryLogEntry.class));
        // Sums getQuantity over every matching log entry, and no matches gives 0. Example: entries
        // with quantities 2, 3 and 5 give 10.
        Integer count = 0;
        if (all != null) {
            for (InventoryLogEntry inventoryLogEntry : all) {
                count += inventoryLogEntry.getQuantity();
            }
        }
        return count;
    }

    @ApiOperation(value = "指定仓库的spu库存流水", notes = "指定仓库的spu库存流水")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "warehouseId", value = "仓库ID", dataType = "string", paramType = "query"),
            @ApiImplicitParam(name = "spuCode", value = "spu编码", dataType = "string", paramType = "query"),
            @ApiImplicitParam(name = "day", value = "几天内", dataType = "int", paramType = "query"),
    })
    @RequestMapping(value = "/inventoryLogs", method = RequestMethod.GET)
    public Iterable<InventoryLogEntry> inventoryLogs(String warehouseId, String spuCode, Integer day) {
        QInventoryLogEntry qInventoryLogEntry = QInventoryLogEntry.inventoryLogEntry;
        // Scoped only by the current channel id, not through withTenantIdAndScopeIds; a blank
        // warehouseId or spuCode drops that filter.
        BooleanExpression expression = qInventoryLogEntry.channelId.eq(getChannelId());
        if (StringUtils.isNotBlank(warehouseId)) {
            expression = expression.and(qInventoryLogEntry.warehouseId.eq(warehouseId));
        }
        if (StringUtils.isNotBlank(spuCode)) {
            expression = expression.and(qInventoryLogEntry.spuCode.eq(spuCode));
        }
        if (day != null && day > 0) {
            // day counts back from now: day 7 keeps entries created after the current moment minus
            // seven days. A null, zero or negative day applies no time limit.
            expression = expression.and(qInventoryLogEntry.created.after(DateUtils.addDays(new Date(), -day)));
        }
        return inventoryLogEntryRepository.findAll(expression);
    }

    @ApiOperation(value = "创建Warehouse", notes = "创建Warehouse")
    @RequestMapping(value = "/create", method = RequestMethod.POST)
    public String create(@RequestBody @Valid WarehouseCreateCommand command) {
        // Returns the sendAndWait result as the response body; update and remove discard theirs.
        return sendAndWait(command);
    }

    @ApiOperation(value = "更新Warehouse", notes = "更新Warehouse")
    @RequestMapping(value = "/update", method = RequestMethod.PUT)
    public void update(@RequestBody @Valid WarehouseUpdateCommand command) {
        sendAndWait(command);
    }

    @ApiOperation(value = "删除Warehouse", notes = "删除Warehouse")
    @RequestMapping(value = "/remove", method = RequestMethod.DELETE)
    public void remove(@RequestBody @Valid WarehouseRemoveCommand command) {
        sendAndWait(command);
    }

    @ApiOperation(value = "入库单入库", notes = "入库单入库")
    @RequestMapping(value = "/inputWithRecord", method = RequestMethod.PUT)
    public void inputWithRecord(@RequestBody @Valid ShopWarehouseInputCommand command) {
        // The target is the channel's own warehouse, found by channel id with a null or empty
        // shopId and without withTenantIdAndScopeIds. A missing warehouse is reported before the
        // record is checked.
        WarehouseEntry warehouseEntry = repository.findOne(QWarehouseEntry.warehouseEntry.channelId.eq(getChannelId())
                .and(QWarehouseEntry.warehouseEntry.shopId.isNull().or(QWarehouseEntry.warehouseEntry.shopId.isEmpty())));
        if (warehouseEntry == null) {
            throw new YnacErrorException(YnacError.YNAC_204002);
        }
        // Only a record with the given bn that is still HAVE_NOT_DONE qualifies, so an already
        // handled record or an unknown bn fails with YNAC_204004.
        InputRecordEntry record = inputRecordEntryRepository.findOne(withTenantIdAndScopeIds(QInputRecordEntry.inputRecordEntry.bn.eq(command.getBn())
                .and(QInputRecordEntry.inputRecordEntry.status.eq(InputRecordStatus.HAVE_NOT_DONE)), InputRecordEntry.class));
        if (record == null) {
            throw new YnacErrorException(YnacError.YNAC_204004);
        }
        WarehouseInputCommand warehouseInputCommand = new WarehouseInputCommand();
        // Type, bn and outputRecordId come from the stored record, not the request; only the
        // inventories are taken from the request body.
        warehouseInputCommand.setType(record.getType());
        warehouseInputCommand.setBn(record.getBn());
        warehouseInputCommand.setOutputRecordId(record.getOutputRecordId());
        warehouseInputCommand.setInventories(command.getInventories());
        // The command id is the warehouse id, which selects the warehouse the input applies to.
        warehouseInputCommand.setId(warehouseEntry.getId());
        sendAndWait(warehouseInputCommand);
    }

    @ApiOperation(value = "渠道仓入库", notes = "渠道仓入库")
    @RequestMapping(value = "/input", method = RequestMethod.PUT)
    public void input(@RequestBody @Valid ChannelWarehouseInputCommand command) {
        String channelId = getChannelId();
        // Same channel-warehouse lookup as inputWithRecord. Here the type comes from the request,
        // and no bn or output record is set.
        WarehouseEntry warehouseEntry = repository.findOne(QWarehouseEntry.warehouseEntry.channelId.eq(channelId)
                .and(QWarehouseEntry.warehouseEntry.shopId.isNull().or(QWarehouseEntry.warehouseEntry.shopId.isEmpty())));
        if (warehouseEntry == null) {
            throw new YnacErrorException(YnacError.YNAC_204002);
        }
        WarehouseInputCommand warehouseInputCommand = new WarehouseInputCommand();
        warehouseInputCommand.setInventories(command.getInventories());
        warehouseInputCommand.setType(command.getType());
        warehouseInputCommand.setId(warehouseEntry.getId());
        sendAndWait(warehouseInputCommand);
    }

    @ApiOperation(value = "出库", notes = "渠道仓出库")
    @RequestMapping(value = "/output", method = RequestMethod.PUT)
    public void output(@RequestBody @Valid ChannelWarehouseOutputCommand command) {
        String channelId = getChannelId();
        // Mirrors input: channel warehouse, request inventories and type, sent with sendAndWait.
        WarehouseEntry warehouseEntry = repository.findOne(QWarehouseEntry.warehouseEntry.channelId.eq(channelId)
                .and(QWarehouseEntry.warehouseEntry.shopId.isNull().or(QWarehouseEntry.warehouseEntry.shopId.isEmpty())));
        if (warehouseEntry == null) {
            throw new YnacErrorException(YnacError.YNAC_204002);
        }
        WarehouseOutputCommand warehouseOutputCommand = new WarehouseOutputCommand();
        warehouseOutputCommand.setInventories(command.getInventories());
        warehouseOutputCommand.setType(command.getType());
        warehouseOutputCommand.setId(warehouseEntry.getId());
        sendAndWait(warehouseOutputCommand);
    }

    @ApiOperation(value = "铺货到店铺", notes = "铺货到店铺")
    @RequestMapping(value = "/distribute", method = RequestMethod.PUT)
    public void distribute(@RequestBody @Valid ChannelWarehouseDistributeCommand command) {
        // The source is always the channel's own warehouse, found as in input and output.
        WarehouseEntry entry = repository.findOne(QWarehouseEntry.warehouseEntry.channelId.eq(getChannelId())
                .and(QWarehouseEntry.warehouseEntry.shopId.isNull().or(QWarehouseEntry.warehouseEntry.shopId.isEmpty())));
        if (entry == null) {
            throw new YnacErrorException(YnacError.YNAC_204002);
        }
        // The stock check runs once for all targets and is given the request inventories and the
        // number of target warehouses. If it returns false, no command is sent to any target.
        Boolean enough = entry.checkMultiplyInventories(command.getInventories(), command.getTargetWarehouseIds().size());
        if (!enough) {
            throw new YnacErrorException(YnacError.YNAC_203003);
        }
        // One output command is built per target warehouse, each with the same inventories and
        // source id, and each is dispatched with send rather than the sendAndWait used by the
        // single-command endpoints.
        command.getTargetWarehouseIds().forEach(id -> {
            WarehouseOutputCommand warehouseOutputCommand = new WarehouseOutputCommand();
            warehouseOutputCommand.setId(entry.getId());
            // bn and inputBn are set from two separate System.nanoTime calls, not from the
            // request.
            warehouseOutputCommand.setBn(String.valueOf(System.nanoTime()));
            warehouseOutputCommand.setInputBn(String.valueOf(System.nanoTime()));
            warehouseOutputCommand.setInventories(command.getInventories());
            warehouseOutputCommand.setTargetWarehouseId(id);
            warehouseOutputCommand.setType(TransferType.OUTPUT_BY_DISTRIBUTE);
            send(warehouseOutputCommand);
        });
    }

    @ApiOperation(value = "店铺仓库调货——>其他店铺仓库", notes = "店铺仓库调货——>其他店铺仓库")
    @RequestMapping(value = "/transfer", method = RequestMethod.PUT)
    public void transfer(@RequestBody @Valid ChannelWarehouseTransferCommand command) {
        // Unlike distribute, the source is the warehouse id from the request, found through
        // withTenantIdAndScopeIds rather than by channel id.
        BooleanExpression expression = QWarehouseEntry.warehouseEntry.id.eq(command.getSourceWarehouseId());
        expression = withTenantIdAndScopeIds(expression, WarehouseEntry.class);
        WarehouseEntry entry = repository.findOne(expression);
        if (entry == null) {
            throw new YnacErrorException(YnacError.YNAC_204002);
        }
        // Same single stock check as distribute: request inventories plus target count, and a
        // false result stops before any command is sent.
        Boolean enough = entry.checkMultiplyInventories(command.getInventories(), command.getTargetWarehouseIds().size());
        if (!enough) {
            throw new YnacErrorException(YnacError.YNAC_203003);
        }
        command.getTargetWarehouseIds().forEach(id -> {
            WarehouseOutputCommand warehouseOutputCommand = new WarehouseOutputCommand();
            // The command id is the requested source id, the same id as the entry just checked.
            warehouseOutputCommand.setId(command.getSourceWarehouseId());
            warehouseOutputCommand.setBn(String.valueOf(System.nanoTime()));
            warehouseOutputCommand.setInputBn(String.valueOf(System.nanoTime()));
            warehouseOutputCommand.setInventories(command.getInventories());
            warehouseOutputCommand.setTargetWarehouseId(id);
            warehouseOutputCommand.setType(TransferType.OUTPUT_BY_TRANSFER);
            send(warehouseOutputCommand);
        });
    }

    @ApiOperation(value = "渠道奖品分发或追加到店铺", notes = "渠道奖品分发或追加到店铺")
    @RequestMapping(value = "/prize/distribute", method = RequestMethod.PUT)
    public void distribute(@RequestBody @Valid WarehousePrizeDistributerCommand command) {
        // Source warehouse lookup as in transfer: the requested id, combined through
        // withTenantIdAndScopeIds.
        BooleanExpression expression = QWarehouseEntry.warehouseEntry.id.eq(command.getSourceWarehouseId());
        expression = withTenantIdAndScopeIds(expression, WarehouseEntry.class);
        WarehouseEntry entry = repository.findOne(expression);
        if (entry == null) {
            throw new YnacErrorException(YnacError.YNAC_204002);
        }
        // A warehouse with no prize map, or with no entry for prizeId, yields null, which the next
        // check treats as no stock.
        Integer prizeInventory = entry.getPrizeInventories() == null ? null : entry.getPrizeInventories().get(command.getPrizeId());
        // Needed stock is quantity times the number of shops: quantity 5 for 3 shops needs 15, so
        // a stock of 12 fails with YNAC_203003 while 15 passes.
        if (prizeInventory == null || (command.getQuantity() * command.getShopId().size() > prizeInventory)) {
            throw new YnacErrorException(YnacError.YNAC_203003);
        }
        // Once the check passes, the request command itself is forwarded unchanged.
        sendAndWait(command);
    }

    @ApiOperation(value = "查询店铺奖品是否存在渠道中", notes = "查询店铺奖品是否存在渠道中")
    @RequestMapping(value = "/prize/shopprizecheck", method = RequestMethod.PUT)
    public Boolean shopprizecheck(@RequestBody @Valid ChannelWarehousePrizeCommand command) {
        // A one-element array holds the flag because the lambda cannot reassign a captured local
        // variable.
        Boolean[] allExist = {true};
        // Every prize id is looked up by warehouseId and prizeId only, even after one is found
        // missing; an empty prize id list returns true.
        command.getPrizeIds().forEach(prizeid -> {
            PrizeInventoriesEntry prizeInventoriesEntry = prizeInventoriesEntryRepository.findOne(
                    QPrizeInventoriesEntry.prizeInventoriesEntry.warehouseId.eq(command.getWarehouseId())
                            .and(QPrizeInventoriesEntry.prizeInventoriesEntry.prizeId.eq(prizeid))
            );
            if (prizeInventoriesEntry == null) {
                allExist[0] = false;
            }
        });
        return allExist[0];
    }
}
