/*
 * Shop endpoints for the signed-in shop itself: read its record and payment accounts, and send
 * update, mall and payment-account commands. Every method takes the shop id from getShopId(), so a
 * body field for the shop is overwritten or ignored. Reads go straight to MongoTemplate by id, and
 * writes go through sendAndWait.
 */
package com.yn.channel.web.controller;

import com.yn.channel.query.entry.ShopEntry;
import com.yn.channel.query.repository.ShopEntryRepository;
import com.yn.channel.shop.api.command.ShopMallSaveCommand;
import com.yn.channel.shop.api.command.ShopPaymentAccountRemoveCommand;
import com.yn.channel.shop.api.command.ShopPaymentAccountSaveCommand;
import com.yn.channel.shop.api.command.ShopUpdateCommand;
import com.yn.channel.shop.api.command.ShopUpdateInfoCommand;
import com.yn.channel.shop.api.value.PaymentAccount;
import com.yn.channel.web.controller.base.BaseShopController;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.validation.Valid;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Api(value = "ShopShop", tags = "店铺端-Shop")
@Validated
@RequestMapping(value = "/channel/shop/shop")
@RestController
public class ShopShopController extends BaseShopController {

    @Autowired
    ShopEntryRepository repository;
    @Autowired
    MongoTemplate mongoTemplate;

    @ApiOperation(value = "店铺资料", notes = "店铺资料")
    @RequestMapping(value = "/info", method = RequestMethod.GET)
    public ShopEntry info(){
        // Returns null when no document has the current shop id.
        return mongoTemplate.findById(getShopId(),ShopEntry.class);
    }

    @ApiOperation(value = "修改店铺基本资料", notes = "修改店铺基本资料")
    @RequestMapping(value = "/update/info", method = RequestMethod.PUT)
    public String updateInfo(@RequestBody @Valid ShopUpdateInfoCommand command){
        // Only properties whose names match are copied from the info command; the rest stay as a
        // new ShopUpdateCommand has them, and the id is always the current shop's.
        ShopUpdateCommand shopUpdateCommand = new ShopUpdateCommand();
        BeanUtils.copyProperties(command,shopUpdateCommand);
        shopUpdateCommand.setId(getShopId());

        return sendAndWait(shopUpdateCommand);
    }

    @ApiOperation(value = "更新ShopMall", notes = "更新ShopMall")
    @RequestMapping(value = "/mall/update", method = RequestMethod.PUT)
    public void saveMall(@RequestBody @Valid ShopMallSaveCommand command){
        // Any shopId in the body is replaced, so the mall update always targets the current shop.
        command.setShopId(getShopId());
        sendAndWait(command);
    }

    @ApiOperation(value = "保存收款账户", notes = "保存收款账户")
    @RequestMapping(value = "/ReceivableAccount/save", method = RequestMethod.PUT)
    public String saveReceivableAccount(@RequestBody @Valid ShopPaymentAccountSaveCommand command){
        // The shopId from the body is overwritten before sending.
        command.setShopId(getShopId());
        return sendAndWait(command);
    }

    @ApiOperation(value = "获取收款账户", notes = "获取收款账户")
    @RequestMapping(value = "/ReceivableAccount/getList", method = RequestMethod.GET)
    public Map getReceivableAccountList(){
        ShopEntry shopEntry = mongoTemplate.findById(getShopId(),ShopEntry.class);
        // The response is null both when the shop is missing and, below, when it has no payment
        // accounts; otherwise the set is wrapped in a map under the key paymentAccountList.
        if(shopEntry==null){
            return null;
        }
        Set<PaymentAccount> paymentAccountList = shopEntry.getPaymentAccounts();
        if(paymentAccountList.isEmpty()){
            return null;
        }else{
            Map map = new HashMap();
            map.put("paymentAccountList",paymentAccountList);
            return map;
        }
    }

    @ApiOperation(value = "ReceivableAccount-id", notes = "ReceivableAccount-id")
    @RequestMapping(value = "/ReceivableAccount/getByPaymentAccountId", method = RequestMethod.GET)
    public PaymentAccount getByPaymentAccountId(String id){
        // An empty account is the default, so an unknown id gives a blank PaymentAccount rather
        // than null; null is returned only when the shop itself is missing.
        PaymentAccount paymentAccount = new PaymentAccount();
        ShopEntry shopEntry = mongoTemplate.findById(getShopId(),ShopEntry.class);
        if(shopEntry==null){
            return null;
        }else{
            Set<PaymentAccount> paymentAccountList = shopEntry.getPaymentAccounts();
            // Linear scan that stops at the first account whose id equals the request id.
            for(PaymentAccount account:paymentAccountList){
                if(account.getId().equals(id)){
                    paymentAccount = account;
                    break;
                }
            }
            return paymentAccount;
        }
    }

    @ApiOperation(value = "删除收款账户", notes = "删除收款地址")
    @RequestMapping(value = "/ReceivableAccount/remove", method = RequestMethod.PUT)
    public String ReceivableAccount(@RequestBody @Valid ShopPaymentAccountRemoveCommand command){
        // The removal targets the current shop whatever shopId the body carries.
        command.setShopId(getShopId());
        return sendAndWait(command);
    }

}
