/*
 * Serves Spu reads and writes under /channel/channel/spu. Every read passes its filter through
 * withTenantId, inherited from BaseChannelController, and then queries one of two repositories:
 * one holds plain Spu entries and the other holds Spu entries with their Skus. Spring Data builds
 * the filters for list, map and page from query parameters that name properties of the root
 * entity. Writes touch no repository except for the existence check in createBatch. Each validated
 * command is handed to the inherited sendAndWait.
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
import com.yn.channel.spu.api.command.SpuCreateCommand;
import com.yn.channel.spu.api.command.SpuRemoveCommand;
import com.yn.channel.spu.api.command.SpuUpdateCommand;
import com.yn.channel.web.controller.base.BaseChannelController;
import com.yn.channel.web.param.SpuBatchCreateCommand;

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

/**
 * 渠道端Controller
 *
 */
@Api(value = "ChannelSpu", tags = "渠道端-Spu")
@Validated
@RequestMapping("/channel/channel/spu")
@RestController
public class SpuChannelController extends BaseChannelController	
{
	
	/**
	 * Spring injects this field. one, map, list, page and createBatch query it.
	 */
	@Autowired
	SpuEntryRepository repository;
    /**
     * Only SpuWithSkus and SpuWithSkusPage query this repository.
     */
    @Autowired
    SpuWithSkusEntryRepository spuWithSkusEntryRepository;

    @ApiOperation(value = "Spu-id", notes = "Spu-id过滤")
    @ApiImplicitParams({
            @ApiImplicitParam(paramType = "query", name = "id", value = "id", dataType = "String")
    })
    @RequestMapping(value = "/one", method = RequestMethod.GET)
    public SpuEntry one(@NotBlank String id) {
        // Matches on id and wraps the match with withTenantId. Because the class carries
        // @Validated, method validation rejects a blank id before this line runs. findOne on a
        // predicate returns null when no row matches and throws when more than one row matches.
        BooleanExpression expression = withTenantId(QSpuEntry.spuEntry.id.eq(id), SpuEntry.class);
        return repository.findOne(expression);
    }
    @ApiOperation(value = "Spu-map", notes = "Spu-map<br>属性过滤: 例: http://...?name=tony&age=10" )
    @RequestMapping(value = "/map", method = RequestMethod.GET)
    public Map<String, SpuEntry> map(@QuerydslPredicate(root = SpuEntry.class) Predicate predicate) {
        // The whole filtered result is loaded at once, without paging.
        Iterable<SpuEntry> all = repository.findAll(withTenantId(predicate, SpuEntry.class));
        HashMap<String, SpuEntry> map = new HashMap<>();
        for (SpuEntry spuEntry : all) {
			// Entries are keyed by code, so rows that share a code collapse into one. If two rows
			// have code "A", the map keeps whichever comes later in iteration order. A null code
			// is stored under the null key, which HashMap allows.
			map.put(spuEntry.getCode(), spuEntry);
		}
        return map;
    }
    @ApiOperation(value = "Spu-list", notes = "Spu-条件过滤<br>属性过滤: 例: http://...?name=tony&age=10" )
    @RequestMapping(value = "/list", method = RequestMethod.GET)
    public Iterable<SpuEntry> list(@QuerydslPredicate(root = SpuEntry.class) Predicate predicate) {
        // Returns every matching row unpaged; page bounds the result size instead.
        return repository.findAll(withTenantId(predicate, SpuEntry.class));
    }


    @ApiOperation(value = "Spu-page", notes = "Spu-条件过滤+分页<br>属性过滤: 例: http://...?name=tony&age=10<br>page: 页,从0开始, 默认0<br>size: 每页数量, 默认20<br>sort: 排序,默认正序.例: http://...?sort=name&sort=age,asc<br>完整示例: http://...?keyword=aaa&categoryIds=id1&categoryIds=id2&brandIds=id1&brandIds=id2&page=0&size=10&sort=name&sort=age,asc" )
    @RequestMapping(value = "/page", method = RequestMethod.GET)
    public Page<SpuEntry> page(@QuerydslPredicate(root = SpuEntry.class) Predicate predicate, Pageable pageable) {
        // Spring binds pageable from the page, size and sort query parameters. The returned Page
        // carries the total match count as well as the current slice.
        return repository.findAll(withTenantId(predicate, SpuEntry.class), pageable);
    }
    
    @ApiOperation(value = "SpuWithSkus-id", notes = "SpuWithSkus-id过滤")
    @ApiImplicitParams({
            @ApiImplicitParam(paramType = "query", name = "id", value = "id", dataType = "String")
    })
    @RequestMapping(value = "/SpuWithSkus", method = RequestMethod.GET)
    public SpuWithSkusEntry SpuWithSkus(@NotBlank String id) {
        // Does the same lookup as one, but against Spu-with-Skus entries, using that entity's own
        // id path.
        BooleanExpression expression = withTenantId(QSpuWithSkusEntry.spuWithSkusEntry.id.eq(id), SpuWithSkusEntry.class);
        return spuWithSkusEntryRepository.findOne(expression);
    }


    @ApiOperation(value = "SpuWithSkus-page", notes = "SpuWithSkus-条件过滤+分页<br>属性过滤: 例: http://...?name=tony&age=10<br>page: 页,从0开始, 默认0<br>size: 每页数量, 默认20<br>sort: 排序,默认正序.例: http://...?sort=name&sort=age,asc<br>完整示例: http://...?keyword=aaa&categoryIds=id1&categoryIds=id2&brandIds=id1&brandIds=id2&page=0&size=10&sort=name&sort=age,asc" )
    @RequestMapping(value = "/SpuWithSkusPage", method = RequestMethod.GET)
    public Page<SpuWithSkusEntry> SpuWithSkusPage(@QuerydslPredicate(root = SpuWithSkusEntry.class) Predicate predicate, Pageable pageable) {
        // Applies the same filtering and paging as page, but to Spu-with-Skus entries.
        return spuWithSkusEntryRepository.findAll(withTenantId(predicate, SpuWithSkusEntry.class), pageable);
    }
    
    // 已存在相同code的Spu跳过，其余逐个创建
    @ApiOperation(value = "批量创建Spu|以code校验唯一性", notes = "批量创建Spu|以code校验唯一性")
    @RequestMapping(value = "/create_batch", method = RequestMethod.POST)
    public synchronized void createBatch(@RequestBody @Valid SpuBatchCreateCommand command) {
    	// Because the method is synchronized, calls on one controller instance run one at a time,
    	// so two batches never interleave their checks and creates. Commands are handled in list
    	// order, and each one waits for sendAndWait to return before the next code is checked.
    	for (SpuCreateCommand spuCreateCommand : command.getSpus()) {
    		// Unlike the reads, this check uses withTenantIdAndScopeIds. For example, if a batch
    		// holds codes "A" and "B" and "A" already exists, only the "B" command is sent.
    		if(repository.exists(withTenantIdAndScopeIds(QSpuEntry.spuEntry.code.eq(spuCreateCommand.getCode()), SpuEntry.class))){
    			continue;
    		}
    		// Clears any id the client set, so the command is sent without a caller-chosen id.
    		spuCreateCommand.setId(null);
    		// The result of sendAndWait is discarded, and the endpoint returns no body.
    		sendAndWait(spuCreateCommand);
		}
    }
    
    @ApiOperation(value = "创建Spu", notes = "创建Spu")
    @RequestMapping(value = "/create", method = RequestMethod.POST)
    public String create(@RequestBody @Valid SpuCreateCommand command) {
        // The String that sendAndWait yields for the command becomes the response body.
        return sendAndWait(command);
    }




    @ApiOperation(value = "更新Spu", notes = "更新Spu")
    @RequestMapping(value = "/update", method = RequestMethod.PUT)
    public void update(@RequestBody @Valid SpuUpdateCommand command) {
        // No exception from sendAndWait is caught here, so any failure reaches the caller.
        sendAndWait(command);
    }

    @ApiOperation(value = "删除Spu", notes = "删除Spu")
    @RequestMapping(value = "/remove", method = RequestMethod.DELETE)
    public void remove(@RequestBody @Valid SpuRemoveCommand command) {
    	// Follows the same pattern as update, with the command read from the body of a DELETE
    	// request.
    	sendAndWait(command);
    }

}
