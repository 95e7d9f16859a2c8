/*
 * REST endpoints for the back-office side to read and change channels. Reads pass their predicate
 * through withTenantId from BaseSupplierController and load ChannelEntry documents through the
 * repository. Some reads then add shop and admin documents, fetched through MongoTemplate by their
 * channelId field. Writes validate the request body and hand the command to sendAndWait; only
 * create runs a check of its own first. Every read clears payPassword on the channels it returns.
 */
package com.yn.channel.web.controller;

import com.querydsl.core.types.Predicate;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.yn.channel.channel.api.command.ChannelCreateCommand;
import com.yn.channel.channel.api.command.ChannelRemoveCommand;
import com.yn.channel.channel.api.command.ChannelRemoveUnitCommand;
import com.yn.channel.channel.api.command.ChannelSaveUnitCommand;
import com.yn.channel.channel.api.command.ChannelSetPayPasswordCommand;
import com.yn.channel.channel.api.command.ChannelUpdateCommand;
import com.yn.channel.channel.api.command.ChannelUpdateInfoCommand;
import com.yn.channel.channel.api.command.ChannelUpdateTagCommand;
import com.yn.channel.query.entry.AdminEntry;
import com.yn.channel.query.entry.ChannelEntry;
import com.yn.channel.query.entry.QChannelEntry;
import com.yn.channel.query.entry.ShopEntry;
import com.yn.channel.query.repository.ChannelEntryRepository;
import com.yn.channel.web.controller.base.BaseSupplierController;
import com.yn.supplier.external.api.exception.YnacError;
import com.yn.supplier.external.api.exception.YnacErrorException;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.validation.Valid;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.validator.constraints.NotBlank;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.querydsl.binding.QuerydslPredicate;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Api(value = "SupplierChannel", tags = "后台-Channel")
@Validated
@RequestMapping("/channel/supplier/channel")
@RestController
public class ChannelSupplierController extends BaseSupplierController {

    /**
     * Querydsl repository used for the tenant-filtered channel lookups in one, list and page.
     */
    @Autowired
    ChannelEntryRepository repository;
    /**
     * Direct Mongo access for the related shop and admin documents, matched on their channelId
     * field, and for the admin lookup in create.
     */
    @Autowired
    MongoTemplate mongoTemplate;

    /**
     * Returns a map with the keys channel, shopCount, shops and admins for one channel, or null
     * when no channel with the id passes the tenant filter.
     */
    @ApiOperation(value = "Channel-id", notes = "Channel-id过滤")
    @ApiImplicitParams({
            @ApiImplicitParam(paramType = "query", name = "id", value = "id", dataType = "String")
    })
    @RequestMapping(value = "/one", method = RequestMethod.GET)
    public Map one(@NotBlank String id){
        BooleanExpression expression = withTenantId(QChannelEntry.channelEntry.id.eq(id),ChannelEntry.class);
        ChannelEntry entry = repository.findOne(expression);
        if(entry == null){
            return null;
        }
        // Shops and admins are matched on the loaded entry's id, so they are fetched only after
        // the tenant-filtered lookup has found the channel.
        List<ShopEntry> shops = mongoTemplate.find(new Query(Criteria.where("channelId").is(entry.getId())), ShopEntry.class);
        List<AdminEntry>admins=mongoTemplate.find(new Query(Criteria.where("channelId").is(entry.getId())),AdminEntry.class);
        // Clears each admin's account object before it is returned; that object holds the
        // loginAccount that create compares with a mobile number.
        admins.stream().forEach(admin->admin.setAccount(null));
        Map map = new HashMap<>();
        map.put("channel", entry);
        // Always equals shops.size(), so a channel with no shops gives 0 and an empty shops list.
        map.put("shopCount", shops.size());
        map.put("shops",shops);
        map.put("admins",admins);
        // Runs after the put, yet still hides the password in the response, because the map holds
        // the same entry object.
        entry.setPayPassword(null);
        return map;
    }

    /**
     * Returns every tenant-filtered channel that matches the query-string predicate bound to
     * ChannelEntry fields, with no paging.
     */
    @ApiOperation(value = "Channel-list", notes = "Channel-条件过滤<br>属性过滤: 例: http://...?name=tony&age=10")
    @RequestMapping(value = "/list", method = RequestMethod.GET)
    public Iterable<ChannelEntry> list(@QuerydslPredicate(root = ChannelEntry.class) Predicate predicate){
        BooleanExpression expression = withTenantId(predicate,ChannelEntry.class);
        Iterable<ChannelEntry> entries = repository.findAll(expression);
        // Only the returned objects lose payPassword; nothing is saved afterwards.
        entries.forEach(entry -> entry.setPayPassword(null));
        return entries;
    }
    /**
     * Pages the tenant-filtered channels and returns a map with the page under page and the shop
     * count of each channel under count.
     */
    @ApiOperation(value = "Channel-page", notes = "Channel-条件过滤+分页<br>属性过滤: 例: http://...?name=tony&age=10<br>page: 页,从0开始, 默认0<br>size: 每页数量, 默认20<br>sort: 排序,默认正序.例: http://...?sort=name&sort=age,asc<br>完整示例: http://...?name=tony&age=10&page=0&size=10&sort=name&sort=age,asc")
    @RequestMapping(value = "/page", method = RequestMethod.GET)
    public Map page(@QuerydslPredicate(root = ChannelEntry.class) Predicate predicate, Pageable pageable,String keyword){
        BooleanExpression expression = withTenantId(predicate,ChannelEntry.class);
        // A null or blank keyword adds no condition; otherwise companyName must contain it, so
        // keyword abc matches a name such as xabcy.
        if(!StringUtils.isBlank(keyword)){
            expression=expression.and(QChannelEntry.channelEntry.companyName.contains(keyword));
        }
        Page<ChannelEntry> page = repository.findAll(expression,pageable);
        page.forEach(channel -> channel.setPayPassword(null));
        // Filled in the same order as the page is iterated, so count[i] is the shop total of the
        // i-th channel; a page of 3 channels yields 3 counts.
        List<Long> shopCount = new ArrayList();
        // Runs one count query per channel on the page, so a page of size 20 makes 20 extra Mongo
        // queries.
        page.forEach(channel->shopCount.add(
                mongoTemplate.count(new Query(Criteria.where("channelId")
                        .is(channel.getId())),ShopEntry.class))
        );
        Map map = new HashMap();
        map.put("page",page);
        map.put("count",shopCount);
        return map;
    }

    /**
     * Creates a channel and returns the string result of sendAndWait.
     */
    @ApiOperation(value = "创建Channel", notes = "创建Channel")
    @RequestMapping(value = "/create", method = RequestMethod.POST)
    public String create(@RequestBody @Valid ChannelCreateCommand command){
        // Throws YNAC_201004 before any command is sent when an admin already has the command's
        // mobile as its account.loginAccount.
        AdminEntry admin=mongoTemplate.findOne(new Query(Criteria.where("account.loginAccount").is(command.getMobile())),AdminEntry.class);
        if (admin!=null){
            throw new YnacErrorException(YnacError.YNAC_201004);
        }
        return sendAndWait(command);
    }

    /**
     * This endpoint and the info, tag, remove, pay-password and unit endpoints below only validate
     * the body and pass the command to sendAndWait; nothing here catches what it throws.
     */
    @ApiOperation(value = "更新Channel", notes = "更新Channel")
    @RequestMapping(value = "/update", method = RequestMethod.PUT)
    public void update(@RequestBody @Valid ChannelUpdateCommand command){
        sendAndWait(command);
    }

    @ApiOperation(value = "更新Channel基本信息", notes = "更新Channel基本信息")
    @RequestMapping(value = "/update/info", method = RequestMethod.PUT)
    public void updateInfo(@RequestBody @Valid ChannelUpdateInfoCommand command){
        sendAndWait(command);
    }

    @ApiOperation(value = "更新Channel标签信息", notes = "更新Channel标签信息")
    @RequestMapping(value = "/update/tag", method = RequestMethod.PUT)
    public void updateTag(@RequestBody @Valid ChannelUpdateTagCommand command){
        sendAndWait(command);
    }

    @ApiOperation(value = "删除Cart", notes = "删除Cart")
    @RequestMapping(value = "/remove", method = RequestMethod.DELETE)
    public void remove(@RequestBody @Valid ChannelRemoveCommand command){
        sendAndWait(command);
    }

    /**
     * Has the same Java name as the update above; the two differ in command type and are mapped to
     * different paths.
     */
    @ApiOperation(value = "Channel支付密码设置", notes = "Channel支付密码设置")
    @RequestMapping(value = "/set/pay_password", method = RequestMethod.PUT)
    public void update(@RequestBody @Valid ChannelSetPayPasswordCommand command){
        sendAndWait(command);
    }

    @ApiOperation(value = "保存Channel单位", notes = "保存Channel单位")
    @RequestMapping(value = "/save/unit", method = RequestMethod.PUT)
    public void saveUnit(@RequestBody @Valid ChannelSaveUnitCommand command){
        sendAndWait(command);
    }

    @ApiOperation(value = "删除Channel单位", notes = "删除Channel单位")
    @RequestMapping(value = "/remove/unit", method = RequestMethod.PUT)
    public void removeUnit(@RequestBody @Valid ChannelRemoveUnitCommand command){
        sendAndWait(command);
    }

}
