/*
 * Exposes SKU reads and writes under /channel/channel/sku. Reads build Querydsl expressions from
 * request parameters and send them through a base-class filter: withTenantIdAndScopeIds for one,
 * list and page, and withTenantId alone for map. Writes pass validated command objects to
 * sendAndWait from BaseChannelController; create returns that call's String result, while update
 * and remove return nothing. Batch creation walks the submitted commands in order, skipping
 * barcodes already stored and sending the rest one at a time.
 */
package com.yn.channel.web.controller;

import com.querydsl.core.types.Predicate;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.yn.channel.query.entry.QSkuEntry;
import com.yn.channel.query.entry.SkuEntry;
import com.yn.channel.query.repository.SkuEntryRepository;
import com.yn.channel.sku.api.command.SkuCreateCommand;
import com.yn.channel.sku.api.command.SkuRemoveCommand;
import com.yn.channel.sku.api.command.SkuUpdateCommand;
import com.yn.channel.web.controller.base.BaseChannelController;
import com.yn.channel.web.param.SkuBatchCreateCommand;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.util.HashMap;
import java.util.Map;

import javax.validation.Valid;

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

@Api(value = "ChannelSku", tags = "渠道端-Sku")
@Validated
@RequestMapping("/channel/channel/sku")
@RestController
public class SkuChannelController extends BaseChannelController {

    @Autowired
    SkuEntryRepository repository;

    @ApiOperation(value = "Sku-id", notes = "Sku-id过滤")
    @ApiImplicitParams({
            @ApiImplicitParam(paramType = "query", name = "id", value = "id", dataType = "String")
    })
    @RequestMapping(value = "/one", method = RequestMethod.GET)
    public SkuEntry one(@NotBlank String id) {
        // The id match is joined with the tenant and scope filter, so an id outside the caller's
        // scope finds nothing; findOne then returns null and the body is empty.
        BooleanExpression expression = this.withTenantIdAndScopeIds(QSkuEntry.skuEntry.id.eq(id), SkuEntry.class);
        return repository.findOne(expression);
    }

    @ApiOperation(value = "Sku-map", notes = "Sku-map<br>属性过滤: 例: http://...?name=tony&age=10")
    @RequestMapping(value = "/map", method = RequestMethod.GET)
    public Map<String, SkuEntry> map(@QuerydslPredicate(root = SkuEntry.class) Predicate predicate) {
        // Unlike one, list and page, this endpoint applies only withTenantId, not
        // withTenantIdAndScopeIds.
        Iterable<SkuEntry> all = repository.findAll(this.withTenantId(predicate, SkuEntry.class));
        Map<String, SkuEntry> map = new HashMap<>();
        // Entries are keyed by code in a HashMap: if two entries share a code, the later one in
        // iteration order replaces the earlier one, and an empty result gives an empty map.
        for (SkuEntry skuEntry : all) {
            map.put(skuEntry.getCode(), skuEntry);
        }
        return map;
    }

    @ApiOperation(value = "Sku-list", notes = "Sku-条件过滤<br>属性过滤: 例: http://...?name=tony&age=10")
    @RequestMapping(value = "/list", method = RequestMethod.GET)
    public Iterable<SkuEntry> page(@QuerydslPredicate(root = SkuEntry.class) Predicate predicate) {
        // Uses the same filter as the paged overload below, but returns every match in a single
        // response.
        BooleanExpression expression = this.withTenantIdAndScopeIds(predicate, SkuEntry.class);
        return repository.findAll(expression);
    }

    @ApiOperation(value = "Sku-page", notes = "Sku-条件过滤+分页<br>属性过滤: 例: http://...?name=tony&age=10<br>page: 页,从0开始, 默认0<br>size: 每页数量, 默认20<br>sort: 排序,默认正序.例: http://...?sort=name&sort=age,asc<br>完整示例: http://...?name=tony&age=10&page=0&size=10&sort=name&sort=age,asc")
    @RequestMapping(value = "/page", method = RequestMethod.GET)
    public Page<SkuEntry> page(@QuerydslPredicate(root = SkuEntry.class) Predicate predicate, Pageable pageable) {
        // Pageable binds page, size and sort from the query string; e.g. ?page=2&size=10 returns
        // entries 21 to 30 of the filtered, sorted set.
        BooleanExpression expression = this.withTenantIdAndScopeIds(predicate, SkuEntry.class);
        return repository.findAll(expression, pageable);
    }

    @ApiOperation(value = "批量创建Sku|以barcode校验唯一性", notes = "批量创建Sku|以barcode校验唯一性")
    @RequestMapping(value = "/create_batch", method = RequestMethod.POST)
    public synchronized void createBatch(@RequestBody @Valid SkuBatchCreateCommand command) {
        for (SkuCreateCommand skuCreateCommand : command.getSkus()) {
            // A barcode already stored in the caller's tenant and scope skips that item silently.
            if (repository.exists(this.withTenantIdAndScopeIds(QSkuEntry.skuEntry.barcode.eq(skuCreateCommand.getBarcode()), SkuEntry.class))) {
                continue;
            }
            // Any id supplied in the request body is cleared before the command is sent.
            skuCreateCommand.setId(null);
            // Each item is sent and awaited before the next barcode is checked; an exception here
            // ends the loop, and items sent before it are not undone by this method.
            this.sendAndWait(skuCreateCommand);
        }
    }

    @ApiOperation(value = "创建Sku", notes = "创建Sku")
    @RequestMapping(value = "/create", method = RequestMethod.POST)
    public String create(@RequestBody @Valid SkuCreateCommand command) {
        // The String result of sendAndWait for the create command is returned as the response
        // body.
        return this.sendAndWait(command);
    }

    @ApiOperation(value = "更新Sku", notes = "更新Sku")
    @RequestMapping(value = "/update", method = RequestMethod.PUT)
    public void update(@RequestBody @Valid SkuUpdateCommand command) {
        // The result of sendAndWait is discarded, so a successful update returns an empty body.
        this.sendAndWait(command);
    }

    @ApiOperation(value = "删除Sku", notes = "删除Sku")
    @RequestMapping(value = "/remove", method = RequestMethod.DELETE)
    public void remove(@RequestBody @Valid SkuRemoveCommand command) {
        // Removal works like update: the command is sent and awaited, and an empty body is
        // returned.
        this.sendAndWait(command);
    }
}
