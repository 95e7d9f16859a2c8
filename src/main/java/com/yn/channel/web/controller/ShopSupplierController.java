/*
 * Back-office shop endpoints: look up, list and page shops with withTenantId filtering, change a
 * shop's type and add shop types. The page endpoint adds keyword and type conditions, then returns
 * the page with a channel-id to company-name map and the full list of shop types. A type change is
 * sent only when the type id exists among the stored types.
 */
package com.yn.channel.web.controller;

import com.mongodb.BasicDBObject;
import com.mongodb.QueryBuilder;
import com.querydsl.core.types.Predicate;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.yn.channel.query.entry.ChannelEntry;
import com.yn.channel.query.entry.QShopEntry;
import com.yn.channel.query.entry.ShopEntry;
import com.yn.channel.query.entry.ShopTypeEntry;
import com.yn.channel.query.repository.ShopEntryRepository;
import com.yn.channel.query.repository.ShopTypeEntryRepository;
import com.yn.channel.shop.api.command.ShopUpdateTypeCommand;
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
import org.springframework.data.mongodb.core.query.BasicQuery;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.querydsl.binding.QuerydslPredicate;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Api(value = "SupplierShop", tags = "后台-Shop")
@Validated
@RequestMapping(value = "/channel/supplier/shop")
@RestController
public class ShopSupplierController extends BaseSupplierController {

    @Autowired
    ShopEntryRepository repository;
    @Autowired
    ShopTypeEntryRepository shopTypeEntryRepository;
    @Autowired
    MongoTemplate mongoTemplate;

    @ApiOperation(value = "Shop-id", notes = "Shop-id过滤")
    @ApiImplicitParams({
            @ApiImplicitParam(paramType = "query", name = "id", value = "id", dataType = "String")
    })
    @RequestMapping(value = "/one", method = RequestMethod.GET)
    public ShopEntry one(@NotBlank String id){
        // Filtering goes through withTenantId only, not the scope-based variant used on the
        // channel side.
        BooleanExpression expression = withTenantId(QShopEntry.shopEntry.id.eq(id),ShopEntry.class);
        return repository.findOne(expression);
    }

    @ApiOperation( value = "Shop-list", notes = "Shop-条件过滤<br>属性过滤: 例: http://...?name=tony&age=10")
    @RequestMapping(value = "/list", method = RequestMethod.GET)
    public Iterable<ShopEntry> page(@QuerydslPredicate(root = ShopEntry.class) Predicate predicate){

        BooleanExpression expression = withTenantId(predicate,ShopEntry.class);

        Iterable<ShopEntry> shopList = repository.findAll(expression);

        List<ShopEntry> list = new ArrayList<>();

        // Photo is cleared on each entity before returning the list; the paged endpoint leaves it
        // as stored.
        shopList.forEach(item -> {
            item.setPhoto(null);
            list.add(item);
        });

        return list;
    }

    @ApiOperation( value = "Shop-page", notes = "Shop-条件过滤+分页<br>属性过滤: 例: http://...?name=tony&age=10<br>page: 页,从0开始, 默认0<br>size: 每页数量, 默认20<br>sort: 排序,默认正序.例: http://...?sort=name&sort=age,asc<br>完整示例: http://...?name=tony&age=10&page=0&size=10&sort=name&sort=age,asc")
    @RequestMapping(value = "/page", method = RequestMethod.GET)
    public Map page(@QuerydslPredicate(root = ShopEntry.class) Predicate predicate, Pageable pageable,String keyword,String[] types){

        BooleanExpression expression = withTenantId(predicate,ShopEntry.class);

        if(!StringUtils.isBlank(keyword)){

            // A non-blank keyword adds one condition that matches when phone, address or shop name
            // contains it; e.g. keyword 138 matches a shop whose phone includes 138 even if its
            // name does not.
            expression = expression.andAnyOf(
                    QShopEntry.shopEntry.phone.contains(keyword),
                    QShopEntry.shopEntry.address.contains(keyword),
                    QShopEntry.shopEntry.shopName.contains(keyword));
        }

        // The types become one OR group ANDed onto the filter: types=A&types=B keeps shops whose
        // shopType is A or B. A missing or empty array adds no condition.
        if(types != null && types.length > 0){
            BooleanExpression[] expressions = new BooleanExpression[types.length];

            for(int i=0;i<types.length;i++){
                expressions[i] = QShopEntry.shopEntry.shopType.eq(types[i]);
            }

            expression = expression.andAnyOf(expressions);
        }

        Page<ShopEntry> page = repository.findAll(expression,pageable);

        // channel id -> company name, looked up once per channel
        Map channelMap = new HashMap();

        page.forEach(shop -> {
            // Each channel is queried once per page; a channel id not found in the map, including
            // one whose earlier lookup found nothing, triggers a query.
            if(channelMap.get(shop.getChannelId()) == null){

                QueryBuilder queryBuilder = new QueryBuilder();
                queryBuilder.and(new BasicDBObject("_id", shop.getChannelId()));
                BasicDBObject fieldsObject = new BasicDBObject();
                fieldsObject.put("companyName", true);
                // The query matches the channel by _id and asks only for companyName, so the rest
                // of the ChannelEntry is not loaded.
                Query query = new BasicQuery(queryBuilder.get(), fieldsObject);
                ChannelEntry channel = mongoTemplate.findOne(query,ChannelEntry.class);

                // A channel that cannot be found gets no map entry, so those shops have no company
                // name in channelMap.
                if(channel != null){
                    channelMap.put(shop.getChannelId(),channel.getCompanyName());
                }
            }
        });

        Map map = new HashMap();
        map.put("page",page);
        map.put("channelMap",channelMap);
        // All shop types are returned with every page, without filtering or paging.
        map.put("shopType",shopTypeEntryRepository.findAll());

        return map;
    }

    @ApiOperation(value = "更新Shop类型", notes = "更新Shop类型")
    @RequestMapping(value = "/update/type", method = RequestMethod.PUT)
    public void update(@RequestBody @Valid ShopUpdateTypeCommand command){
        // Loads every shop type and compares ids one by one; the command is sent only if some type
        // id equals the requested shopType, otherwise YNAC_209001 is thrown.
        List<ShopTypeEntry> typeList = shopTypeEntryRepository.findAll();
        Boolean typeExists = false;
        for(int i=0;i<typeList.size();i++){
            if(typeList.get(i).getId().equals(command.getShopType())){
                typeExists = true;
            }
        }

        if (typeExists){
            sendAndWait(command);
        }else{
            throw new YnacErrorException(YnacError.YNAC_209001);
        }
    }

    @ApiOperation(value = "新建门店类型", notes = "新建门店类型")
    @RequestMapping(value = "/save/type", method = RequestMethod.POST)
    public void saveType(@RequestBody @Valid ShopTypeEntry shopTypeEntry) {
        try {
            // Any failure of the insert, such as an id that is already stored, is turned into
            // YNAC_209002 and the original exception is dropped.
            shopTypeEntryRepository.insert(shopTypeEntry);
        }catch (Exception e){
            throw new YnacErrorException(YnacError.YNAC_209002);
        }
    }

}
