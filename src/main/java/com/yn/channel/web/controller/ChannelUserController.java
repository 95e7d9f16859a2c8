/*
 * REST endpoints for the user side of channels, whose lookup by id is filtered through
 * withTenantIdAndScopeIds from BaseUserController. Creating a channel first creates a warehouse
 * through sendAndWait and stores the returned id on the channel command. Updating reuses the
 * channel's stored warehouse id, or creates a warehouse when none is set. The other writes pass
 * the validated command straight to sendAndWait.
 */
package com.yn.channel.web.controller;

import com.querydsl.core.types.dsl.BooleanExpression;
import com.yn.channel.channel.api.command.ChannelCreateCommand;
import com.yn.channel.channel.api.command.ChannelRemoveUnitCommand;
import com.yn.channel.channel.api.command.ChannelSaveUnitCommand;
import com.yn.channel.channel.api.command.ChannelSetPayPasswordCommand;
import com.yn.channel.channel.api.command.ChannelUpdateCommand;
import com.yn.channel.query.entry.ChannelEntry;
import com.yn.channel.query.entry.QChannelEntry;
import com.yn.channel.query.repository.ChannelEntryRepository;
import com.yn.channel.warehouse.api.command.WarehouseCreateCommand;
import com.yn.channel.web.controller.base.BaseUserController;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import javax.validation.Valid;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.validator.constraints.NotBlank;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Api(value = "UserChannel", tags = "用户端-Channel")
@Validated
@RequestMapping("/channel/user/channel")
@RestController
public class ChannelUserController extends BaseUserController {

    /**
     * Used for the scoped lookup in one and for the lookup by id alone in update.
     */
    @Autowired
    ChannelEntryRepository repository;

    /**
     * Returns the channel with payPassword cleared, or null when no channel with the id passes the
     * tenant and scope filter.
     */
    @ApiOperation(value = "Channel-id", notes = "Channel-id过滤")
    @ApiImplicitParams({
            @ApiImplicitParam(paramType = "query", name = "id", value = "id", dataType = "String")
    })
    @RequestMapping(value = "/one", method = RequestMethod.GET)
    public ChannelEntry one(@NotBlank String id){
        BooleanExpression expression = withTenantIdAndScopeIds(QChannelEntry.channelEntry.id.eq(id),ChannelEntry.class);
        ChannelEntry entry = repository.findOne(expression);
        if(entry == null){
            return null;
        }
        entry.setPayPassword(null);
        return entry;
    }

    @ApiOperation(value = "创建Channel", notes = "创建Channel")
    @RequestMapping(value = "/create", method = RequestMethod.POST)
    public String create(@RequestBody @Valid ChannelCreateCommand command){
        // The warehouse has to be created before the channel command is sent, since the id that
        // sendAndWait returns for it is copied onto that command.
        WarehouseCreateCommand warehouseCreateCommand = new WarehouseCreateCommand();
        warehouseCreateCommand.setName("渠道主仓");
        String warehouseId = sendAndWait(warehouseCreateCommand);
        command.setWarehouseId(warehouseId);
        return sendAndWait(command);
    }

    @ApiOperation(value = "更新Channel", notes = "更新Channel")
    @RequestMapping(value = "/update", method = RequestMethod.PUT)
    public void update(@RequestBody @Valid ChannelUpdateCommand command){
        // Looks up by id alone; when nothing is found, the command is sent unchanged, with
        // whatever warehouseId the request carried.
        ChannelEntry channelEntry = repository.findOne(command.getId());
        if (channelEntry!=null){
            // 已有主仓则沿用, 没有才新建
            String warehouseId = channelEntry.getWarehouseId();
            // Blank covers null, empty and whitespace-only values, so a stored value of spaces
            // also leads to a new warehouse.
            if (StringUtils.isBlank(warehouseId)) {
                WarehouseCreateCommand warehouseCreateCommand = new WarehouseCreateCommand();
                warehouseCreateCommand.setName("渠道主仓");
                warehouseId = sendAndWait(warehouseCreateCommand);
            }
            // Replaces any warehouseId from the request body with the stored or newly created one.
            command.setWarehouseId(warehouseId);
        }
        sendAndWait(command);
    }

    /**
     * Overloads update by command type and is mapped to its own path.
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
