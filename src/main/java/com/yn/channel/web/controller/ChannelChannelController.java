/*
 * Channel-side HTTP endpoints that read and change the caller's own channel record. Reads build a
 * Querydsl condition, pass it through the inherited withTenantIdAndScopeIds, query
 * ChannelEntryRepository, and blank the pay password on each returned entity before it is
 * serialised. Writes take a validated command from the body, overwrite its channel id with
 * getChannelId(), and hand it to the inherited sendAndWait, whose String result create returns.
 * Before sending, create also uses MongoTemplate to check for an admin account whose login already
 * equals the requested mobile.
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
import com.yn.channel.query.entry.AdminEntry;
import com.yn.channel.query.entry.ChannelEntry;
import com.yn.channel.query.entry.QChannelEntry;
import com.yn.channel.query.repository.ChannelEntryRepository;
import com.yn.channel.web.controller.base.BaseChannelController;
import com.yn.supplier.external.api.exception.YnacError;
import com.yn.supplier.external.api.exception.YnacErrorException;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.validation.Valid;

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

@Api(value = "ChannelChannel", tags = "渠道端-Channel")
@Validated
@RequestMapping("/channel/channel/channel")
@RestController
public class ChannelChannelController extends BaseChannelController {

    /**
     * Query-side store for channel records, used by the three read handlers.
     */
    @Autowired
    ChannelEntryRepository repository;
    
    /**
     * Used only by create, to look up AdminEntry documents directly by a nested field path.
     */
    @Autowired
    MongoTemplate mongoTemplate;
    
    @ApiOperation(value = "Channel-id", notes = "Channel-id过滤")
    @RequestMapping(value = "/one", method = RequestMethod.GET)
    public ChannelEntry one() {
        // There is no id parameter: the id comes only from getChannelId(), never from the request.
        BooleanExpression expression = withTenantIdAndScopeIds(
            QChannelEntry.channelEntry.id.eq(getChannelId()),
            ChannelEntry.class
        );
        ChannelEntry entity = repository.findOne(expression);
        // Returning early avoids calling setPayPassword on null when nothing matches.
        if (entity == null) {
            return null;
        }
        
        // Clears the pay password on the loaded object so the response does not carry it; this
        // method does not save the change back.
        entity.setPayPassword(null);
        
        return entity;
    }

    @ApiOperation(value = "Channel-list", notes = "Channel-条件过滤<br>属性过滤: 例: http://...?name=tony&age=10")
    @RequestMapping(value = "/list", method = RequestMethod.GET)
    public Iterable<ChannelEntry> list(@QuerydslPredicate(root = ChannelEntry.class) Predicate predicate) {
        BooleanExpression expression = withTenantIdAndScopeIds(
            predicate,
            ChannelEntry.class
        );
        Iterable<ChannelEntry> entities = repository.findAll(expression);
        // Every element is blanked before returning, as in one, so list results do not expose the
        // pay password.
        entities.forEach(entity -> entity.setPayPassword(null));
        return entities;
    }

    @ApiOperation(value = "Channel-page", notes = "Channel-条件过滤+分页<br>属性过滤: 例: http://...?name=tony&age=10<br>page: 页,从0开始, 默认0<br>size: 每页数量, 默认20<br>sort: 排序,默认正序.例: http://...?sort=name&sort=age,asc<br>完整示例: http://...?name=tony&age=10&page=0&size=10&sort=name&sort=age,asc")
    @RequestMapping(value = "/page", method = RequestMethod.GET)
    public Page<ChannelEntry> page(@QuerydslPredicate(root = ChannelEntry.class) Predicate predicate, 
                                    Pageable pageable) {
        BooleanExpression expression = withTenantIdAndScopeIds(
            predicate,
            ChannelEntry.class
        );
        Page<ChannelEntry> page = repository.findAll(expression, pageable);
        // A Page iterates over its current content only, so this blanks the entities on the
        // requested page and leaves the totals untouched.
        page.forEach(entity -> entity.setPayPassword(null));
        return page;
    }
    
    @ApiOperation(value = "创建Channel", notes = "创建Channel")
    @RequestMapping(value = "/create", method = RequestMethod.POST)
    public String create(@RequestBody @Valid ChannelCreateCommand command) {
        
        // Looks up an AdminEntry whose account.loginAccount equals the command's mobile; a hit
        // means that mobile is already used as a login.
        AdminEntry adminEntry = mongoTemplate.findOne(
                new Query(Criteria.where("account.loginAccount").is(command.getMobile())),
                AdminEntry.class
            );
        if (adminEntry != null) {
            // Rejects creation with YNAC_201004 before any command is sent.
            throw new YnacErrorException(YnacError.YNAC_201004);
        }
        
        // The String returned by sendAndWait becomes the response body.
        return this.sendAndWait(command); 
    }
    
    @ApiOperation(value = "更新Channel", notes = "更新Channel")
    @RequestMapping(value = "/update", method = RequestMethod.PUT)
    public void update(@RequestBody @Valid ChannelUpdateCommand command) {
        // Any id supplied in the body is replaced, so the update targets the id from
        // getChannelId().
        command.setId(getChannelId());
        this.sendAndWait(command);
    }

    @ApiOperation(value = "删除Cart", notes = "删除Cart")
    @RequestMapping(value = "/remove", method = RequestMethod.DELETE)
    public void remove(@RequestBody @Valid ChannelRemoveCommand command) {
        // Same overwrite as in update. This DELETE mapping reads its command from the request
        // body.
        command.setId(getChannelId());
        this.sendAndWait(command); 
    }
    
    @ApiOperation(value = "Channel支付密码设置", notes = "Channel支付密码设置")
    @RequestMapping(value = "/set/pay_password", method = RequestMethod.PUT)
    public void update(@RequestBody @Valid ChannelSetPayPasswordCommand command) {
        command.setId(getChannelId());
        this.sendAndWait(command); 
    }
    
    @ApiOperation(value = "保存Channel单位", notes = "保存Channel单位")
    @RequestMapping(value = "/save/unit", method = RequestMethod.PUT)
    public void saveUnit(@RequestBody @Valid ChannelSaveUnitCommand command) {
        // Unit commands carry the channel in channelId rather than id, so that field is set here
        // instead.
        command.setChannelId(getChannelId());
        this.sendAndWait(command);
    }
    
    @ApiOperation(value = "删除Channel单位", notes = "删除Channel单位")
    @RequestMapping(value = "/remove/unit", method = RequestMethod.PUT)
    public void removeUnit(@RequestBody @Valid ChannelRemoveUnitCommand command) {
        // Mapped as PUT rather than DELETE, and the channel is again forced to getChannelId().
        command.setChannelId(getChannelId());
        this.sendAndWait(command);
    }
    
}
