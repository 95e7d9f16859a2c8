/*
 * Lets a shop put the goods of an unfinished inbound record into its own warehouse. The shop comes
 * from getShopId, and its warehouse id must be set. The record is found by its bn, that shop and
 * the HAVE_NOT_DONE status. A WarehouseInputCommand is then built from the record's type, bn and
 * output record id plus the quantities in the request, and sendAndWait passes it on with the
 * shop's warehouse id as the target.
 */
package com.yn.channel.web.controller;

import com.yn.channel.query.entry.InputRecordEntry;
import com.yn.channel.query.entry.QInputRecordEntry;
import com.yn.channel.query.entry.ShopEntry;
import com.yn.channel.query.repository.InputRecordEntryRepository;
import com.yn.channel.query.repository.ShopEntryRepository;
import com.yn.channel.query.value.InputRecordStatus;
import com.yn.channel.warehouse.api.command.WarehouseInputCommand;
import com.yn.channel.web.controller.base.BaseShopController;
import com.yn.channel.web.param.ShopWarehouseInputCommand;
import com.yn.supplier.external.api.exception.YnacError;
import com.yn.supplier.external.api.exception.YnacErrorException;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.validation.Valid;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * Warehouse 店铺端: 铺货、调货到本店的入库单入库
 */
@Api(value = "ShopWarehouse", tags = "店铺端-Warehouse")
@Validated
@RequestMapping("/channel/shop/warehouse")
@RestController
public class WarehouseShopController extends BaseShopController {

    @Autowired
    ShopEntryRepository shopEntryRepository;

    @Autowired
    InputRecordEntryRepository inputRecordEntryRepository;

    @ApiOperation(value = "入库单入库", notes = "发往本店且未完成的入库单入本店仓库")
    @RequestMapping(value = "/inputWithRecord", method = RequestMethod.PUT)
    public void inputWithRecord(@RequestBody @Valid ShopWarehouseInputCommand command) {
        // A missing shop, or a shop without a warehouse, is refused with YNAC_204003 before any
        // record is looked up.
        ShopEntry shop = shopEntryRepository.findOne(getShopId());
        if (shop == null || StringUtils.isBlank(shop.getWarehouseId())) {
            throw new YnacErrorException(YnacError.YNAC_204003);
        }
        // All three conditions must hold, so a record of another shop, or one that is already
        // done, is refused with YNAC_204004.
        InputRecordEntry record = inputRecordEntryRepository.findOne(QInputRecordEntry.inputRecordEntry.bn.eq(command.getBn())
                .and(QInputRecordEntry.inputRecordEntry.shopId.eq(getShopId()))
                .and(QInputRecordEntry.inputRecordEntry.status.eq(InputRecordStatus.HAVE_NOT_DONE)));
        if (record == null) {
            throw new YnacErrorException(YnacError.YNAC_204004);
        }
        WarehouseInputCommand warehouseInputCommand = new WarehouseInputCommand();
        warehouseInputCommand.setType(record.getType());
        warehouseInputCommand.setBn(record.getBn());
        warehouseInputCommand.setOutputRecordId(record.getOutputRecordId());
        // The quantities come from the request body, not from the record; the warehouse adds them
        // to its current stock.
        warehouseInputCommand.setInventories(command.getInventories());
        warehouseInputCommand.setId(shop.getWarehouseId());
        sendAndWait(warehouseInputCommand);
    }
}
