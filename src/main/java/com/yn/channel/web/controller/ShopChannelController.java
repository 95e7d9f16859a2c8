/*
 * Shop endpoints for the channel side: look up, list and page shops, and send create, update,
 * remove, payment-account and mall commands through sendAndWait. Each query filter goes through
 * withTenantIdAndScopeIds before the repository runs it. Creating a shop also copies every goods
 * entry of the current channel that has no shop into the new shop. Each copy sends SKU, SPU and
 * goods create commands as that shop, in that order. A failed copy removes what it created and
 * starts again, up to three retries.
 */
package com.yn.channel.web.controller;

import com.querydsl.core.types.Predicate;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.yn.channel.goods.api.command.GoodsCreateCommand;
import com.yn.channel.goods.api.command.GoodsRemoveCommand;
import com.yn.channel.goods.api.value.GoodsFrom;
import com.yn.channel.query.entry.GoodsFullEntry;
import com.yn.channel.query.entry.QGoodsFullEntry;
import com.yn.channel.query.entry.QShopEntry;
import com.yn.channel.query.entry.ShopEntry;
import com.yn.channel.query.entry.SpuEntry;
import com.yn.channel.query.repository.GoodsEntryRepository;
import com.yn.channel.query.repository.GoodsFullEntryRepository;
import com.yn.channel.query.repository.ShopEntryRepository;
import com.yn.channel.query.repository.SkuEntryRepository;
import com.yn.channel.query.repository.SpuEntryRepository;
import com.yn.channel.shop.api.command.ShopCreateCommand;
import com.yn.channel.shop.api.command.ShopMallSaveCommand;
import com.yn.channel.shop.api.command.ShopPaymentAccountRemoveCommand;
import com.yn.channel.shop.api.command.ShopPaymentAccountSaveCommand;
import com.yn.channel.shop.api.command.ShopRemoveCommand;
import com.yn.channel.shop.api.command.ShopUpdateCommand;
import com.yn.channel.sku.api.command.SkuCreateCommand;
import com.yn.channel.sku.api.command.SkuRemoveCommand;
import com.yn.channel.spu.api.command.SpuCreateCommand;
import com.yn.channel.spu.api.command.SpuRemoveCommand;
import com.yn.channel.web.controller.base.BaseChannelController;
import com.yn.supplier.external.api.exception.YnacError;
import com.yn.supplier.external.api.exception.YnacErrorException;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.util.ArrayList;
import java.util.List;

import javax.validation.Valid;

import org.apache.commons.lang3.StringUtils;
import org.axonframework.common.IdentifierFactory;
import org.hibernate.validator.constraints.NotBlank;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.querydsl.binding.QuerydslPredicate;
import org.springframework.util.CollectionUtils;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Api(value = "ChannelShop", tags = "渠道端-Shop")
@Validated
@RequestMapping(value = "/channel/channel/shop")
@RestController
public class ShopChannelController extends BaseChannelController {

    @Autowired
    ShopEntryRepository repository;
    @Autowired
    GoodsEntryRepository goodsEntryRepository;
    @Autowired
    ShopEntryRepository shopEntryRepository;
    @Autowired
    SpuEntryRepository spuEntryRepository;
    @Autowired
    SkuEntryRepository skuEntryRepository;
    @Autowired
    GoodsFullEntryRepository goodsFullEntryRepository;
    @Autowired
    MongoTemplate mongoTemplate;

    @ApiOperation(value = "Shop-id", notes = "Shop-id过滤")
    @ApiImplicitParams({
            @ApiImplicitParam(paramType = "query", name = "id", value = "id", dataType = "String")
    })
    @RequestMapping(value = "/one", method = RequestMethod.GET)
    public ShopEntry one(@NotBlank String id){
        // The id condition is passed through withTenantIdAndScopeIds, so the lookup runs with
        // whatever conditions that method adds, not on the id alone.
        BooleanExpression expression = withTenantIdAndScopeIds(QShopEntry.shopEntry.id.eq(id),ShopEntry.class);
        return repository.findOne(expression);
    }

    @ApiOperation( value = "Shop-list", notes = "Shop-条件过滤<br>属性过滤: 例: http://...?name=tony&age=10")
    @RequestMapping(value = "/list", method = RequestMethod.GET)
    public Iterable<ShopEntry> page(@QuerydslPredicate(root = ShopEntry.class) Predicate predicate){

        BooleanExpression expression = withTenantIdAndScopeIds(predicate,ShopEntry.class);

        Iterable<ShopEntry> shopList = repository.findAll(expression);

        List<ShopEntry> list = new ArrayList<>();

        // Photo is cleared on each entity before it is returned, so the list response leaves it
        // out; the paged endpoint below keeps it.
        shopList.forEach(item -> {
            item.setPhoto(null);
            list.add(item);
        });

        return list;
    }

    @ApiOperation( value = "Shop-page", notes = "Shop-条件过滤+分页<br>属性过滤: 例: http://...?name=tony&age=10<br>page: 页,从0开始, 默认0<br>size: 每页数量, 默认20<br>sort: 排序,默认正序.例: http://...?sort=name&sort=age,asc<br>完整示例: http://...?name=tony&age=10&page=0&size=10&sort=name&sort=age,asc")
    @RequestMapping(value = "/page", method = RequestMethod.GET)
    public Page<ShopEntry> page(@QuerydslPredicate(root = ShopEntry.class) Predicate predicate, Pageable pageable){

        // Same filtering as the list endpoint, but paging and sorting come from the Pageable and
        // photos are returned as stored.
        BooleanExpression expression = withTenantIdAndScopeIds(predicate,ShopEntry.class);

        return repository.findAll(expression,pageable);
    }

    @ApiOperation(value = "创建Shop", notes = "创建Shop")
    @RequestMapping(value = "/create", method = RequestMethod.POST)
    public String create(@RequestBody @Valid ShopCreateCommand command){
        // The shop must exist before its goods are copied, because each copy is sent as this shop
        // id; sendAndWait returns the new shop's id.
        String shopId = sendAndWait(command);

        // Goods are picked by the channel of the current caller, not by anything in the command.
        String channelId = getChannelId();

        // copy the channel's goods that belong to no shop into the new shop
        Iterable<GoodsFullEntry> goodsFullEntries = goodsFullEntryRepository.findAll(
                QGoodsFullEntry.goodsFullEntry.shopId.isNull().and(QGoodsFullEntry.goodsFullEntry.channelId.eq(channelId)));

        // Each goods entry is copied on its own with an error count of 0, so one failing entry
        // does not stop the others; failures are not reported to the caller, who still gets the
        // shop id.
        goodsFullEntries.forEach(goodsFullEntry -> goodsFullCopy(goodsFullEntry,shopId,0));

        return shopId;
    }

    /**
     * Copies one goods entry into a shop by sending new SKU, SPU and goods create commands. The id
     * lists are local to each call and collect what this attempt has created, so a retry starts
     * with empty lists. errorCount is how many retries have been made for this entry.
     */
    private void goodsFullCopy(GoodsFullEntry goodsFullEntry, String shopId, Integer errorCount){

        List<String> goodsIds = new ArrayList<>();
        List<String> spuIds = new ArrayList<>();
        List<String> skuIds = new ArrayList<>();

        try {
            goodsFullEntry.getSkus().forEach(sku -> {
                SkuCreateCommand skuCreateCommand = new SkuCreateCommand();
                BeanUtils.copyProperties(sku,skuCreateCommand);
                // Every copied property is kept except the id, which is replaced with a fresh
                // identifier so the shop's SKU does not clash with the source SKU.
                skuCreateCommand.setId(IdentifierFactory.getInstance().generateIdentifier());

                String skuId = sendAndWaitAsShop(skuCreateCommand,shopId);
                skuIds.add(skuId);
            });

            // The SPU is created only after all SKUs have succeeded; if any SKU fails, the loop is
            // left and no SPU or goods is sent.
            SpuEntry spu = goodsFullEntry.getSpu();

            SpuCreateCommand spuCreateCommand = new SpuCreateCommand();
            BeanUtils.copyProperties(spu,spuCreateCommand);
            spuCreateCommand.setId(IdentifierFactory.getInstance().generateIdentifier());

            String spuId = sendAndWaitAsShop(spuCreateCommand,shopId);
            spuIds.add(spuId);

            GoodsCreateCommand command = new GoodsCreateCommand();
            // Goods fields are copied from the whole entry, then the id is replaced, the source is
            // set to SUPPLIER and the goods starts off sale.
            BeanUtils.copyProperties(goodsFullEntry,command);
            command.setId(IdentifierFactory.getInstance().generateIdentifier());
            command.setGoodsFrom(GoodsFrom.SUPPLIER);
            command.setOnSale(Boolean.FALSE);

            String goodsId =  sendAndWaitAsShop(command,shopId);
            goodsIds.add(goodsId);
        }catch (Exception e){
            // undo what was created so far, then retry up to three more times
            tryRemove(goodsIds,spuIds,skuIds,shopId);
            // Example: errorCount 0 fails and retries with 1, then 2, then 3; a failure at 3 only
            // prints the trace, so one entry gets at most four attempts. Each nested call prints
            // its own trace, and the outer call prints too when the nested one returns.
            if(errorCount < 3){
                errorCount++;
                goodsFullCopy(goodsFullEntry,shopId,errorCount);
            }
            e.printStackTrace();
        }
    }

    /**
     * Sends remove commands for the ids created by one failed copy attempt, goods first, then SPU,
     * then SKUs, which is the reverse of creation order. It uses sendAsShop rather than
     * sendAndWaitAsShop, and empty lists are skipped.
     */
    private void tryRemove(List<String> goodsIds, List<String> spuIds, List<String> skuIds, String shopId){
        if(!CollectionUtils.isEmpty(goodsIds)){
            goodsIds.forEach(id -> {
                GoodsRemoveCommand command = new GoodsRemoveCommand();
                command.setId(id);
                sendAsShop(command,shopId);
            });
        }

        if(!CollectionUtils.isEmpty(spuIds)){
            spuIds.forEach(id -> {
                SpuRemoveCommand command = new SpuRemoveCommand();
                command.setId(id);
                sendAsShop(command,shopId);
            });
        }

        if(!CollectionUtils.isEmpty(skuIds)){
            skuIds.forEach(id -> {
                SkuRemoveCommand command = new SkuRemoveCommand();
                command.setId(id);
                sendAsShop(command,shopId);
            });
        }

    }

    /**
     * The command is sent as given; unlike saveMall below, no field is checked here.
     */
    @ApiOperation(value = "更新Shop", notes = "更新Shop")
    @RequestMapping(value = "/update", method = RequestMethod.PUT)
    public void update(@RequestBody @Valid ShopUpdateCommand command){
        sendAndWait(command);
    }

    @ApiOperation(value = "删除Shop", notes = "删除Shop")
    @RequestMapping(value = "/remove", method = RequestMethod.DELETE)
    public void remove(@RequestBody @Valid ShopRemoveCommand command){
        sendAndWait(command);
    }

    @ApiOperation(value = "保存Shop收款账户", notes = "保存Shop收款账户")
    @RequestMapping(value = "/paymemt_account/save", method = RequestMethod.PUT)
    public String saveAddress(@RequestBody @Valid ShopPaymentAccountSaveCommand command){
        // Returns whatever sendAndWait returns for the save command.
        return sendAndWait(command);
    }

    @ApiOperation(value = "删除Shop收款账户", notes = "删除Shop收款账户")
    @RequestMapping(value = "/paymemt_account/remove", method = RequestMethod.PUT)
    public String removeAddresses(@RequestBody @Valid ShopPaymentAccountRemoveCommand command){
        return sendAndWait(command);
    }

    @ApiOperation(value = "更新ShopMall", notes = "更新ShopMall")
    @RequestMapping(value = "/mall/update", method = RequestMethod.PUT)
    public void saveMall(@RequestBody @Valid ShopMallSaveCommand command){
        // A blank shop id is rejected with YNAC_101001 before any command is sent, because on this
        // side the caller has to name the shop.
        if(StringUtils.isBlank(command.getShopId())){
            throw new YnacErrorException(YnacError.YNAC_101001);
        }

        sendAndWait(command);
    }

}
